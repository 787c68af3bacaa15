/*
 * Holds an alarm's integer type and message text, both set by the constructor and afterwards only
 * read through getters.
 */
package com.zw.common.devops.models;

/**
 * An alarm reported by DevOpsUtil.pushAlarmInfo.
 */
public class DevOpsAlarmInfo {

    private int alarmType;

    private String message;

    public DevOpsAlarmInfo(int alarmType, String message) {
        this.alarmType = alarmType;
        this.message = message;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getMessage() {
        return message;
    }
}
