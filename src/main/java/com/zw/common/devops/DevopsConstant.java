/*
 * Message type codes written into the "messageType" field of each report.
 */
package com.zw.common.devops;

public class DevopsConstant {

    /**
     * 守护进程上报信息类型:服务心跳
     */
    public static String MESSAGE_TYPE_HEART = "MT_00001";

    /**
     * 守护进程上报信息类型:异常预警
     */
    public static String MESSAGE_TYPE_ALARM = "MT_00002";

    public static int WAIT_DATA_ALARM = 2;

}
