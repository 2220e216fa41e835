/*
 * Serializable school details: college, school and e_date strings, empty by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.io.Serializable;

public class UserInfoSchoolModel implements Serializable{
    public String college = "";
    public String school = "";
    public String e_date = "";

    public UserInfoSchoolModel(){

    }

    /**
     * Copies the three strings as given; null arguments replace the empty defaults.
     */
    public UserInfoSchoolModel(String college, String school, String e_date) {
        this.college = college;
        this.school = school;
        this.e_date = e_date;
    }
}
