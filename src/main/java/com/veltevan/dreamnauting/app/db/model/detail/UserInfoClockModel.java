package com.veltevan.dreamnauting.app.db.model.detail;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 钟表Model
 */
public class UserInfoClockModel {
    public String timestamp;//时间戳，例如05：30
    /**
     * Starts as an empty list, while the other fields stay null or 0 until set.
     */
    public List<Integer> listRepeat = new ArrayList<>();//重复
    public int isShake;//是否开启震动
    public String declaration;//宣言
    public int lingNumber;//如果有铃，几个铃
    public int volumePercent;//铃声音量百分比
}
