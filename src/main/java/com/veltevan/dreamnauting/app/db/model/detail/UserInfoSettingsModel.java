/*
 * Serializable settings holder with four integer fields: shake, mute, theme and follow.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.io.Serializable;

public class UserInfoSettingsModel implements Serializable{
    public int shake;
    public int mute;
    public int theme;
    public int follow;

    public UserInfoSettingsModel() {
    }

    /**
     * Sets all four fields in declared order; the no-arg constructor leaves each at 0.
     */
    public UserInfoSettingsModel(int shake, int mute, int theme, int follow) {
        this.shake = shake;
        this.mute = mute;
        this.theme = theme;
        this.follow = follow;
    }
}
