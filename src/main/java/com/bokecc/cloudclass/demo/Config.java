package com.bokecc.cloudclass.demo;

/**
 * 互动事件常量类
 */
public class Config {

    /**开始上麦**/
    public static final int INTERACT_EVENT_WHAT_UP_MAI = 0x1007;
    /**下麦成功**/
    public static final int INTERACT_EVENT_WHAT_DOWN_MAI = 0x1008;
    /**增加上麦用户**/
    public static final int INTERACT_EVENT_WHAT_STREAM_ADDED = 0x1012;
    /**减少上麦用户**/
    public static final int INTERACT_EVENT_WHAT_STREAM_REMOVED = 0x1013;
    /**服务器断开**/
    public static final int INTERACT_EVENT_WHAT_SERVER_DISCONNECT = 0x1018;
    /**WebRTC连接错误**/
    public static final int INTERACT_EVENT_WHAT_STREAM_ERROR = 0x1014;
    /**上课**/
    public static final int INTERACT_EVENT_WHAT_CLASS_STATUS_START = 0x1021;
    /**下课**/
    public static final int INTERACT_EVENT_WHAT_CLASS_STATUS_STOP = 0x1022;
    /**某人上下麦**/
    public static final int INTERACT_EVENT_WHAT_STREAM_STATUS = 0x1074;
    /**服务器连接成功**/
    public static final int INTERACT_EVENT_WHAT_SERVER_CONNECT = 0x1036;

}
