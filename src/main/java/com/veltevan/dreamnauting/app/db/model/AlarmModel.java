/*
 * Holds one alarm's settings as public fields; a new instance starts with enable 1, vibration 2,
 * empty name and repeat days, and a preset declaration.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述          : 闹钟Model
 */
public class AlarmModel {
    public int _id = 0;
    public int userid = 0;
    public int enable = 1;
    public int hour;
    public int minute;
    public int ringtone;
    public String ringtone_name;
    public int volume;
    public int vibration = 2;
    public int dur;
    public int silence;
    public String name = "";
    public String declaration = "未来的你会感激拼命努力的自己";
    public String repeat_day_of_week ="";
}
