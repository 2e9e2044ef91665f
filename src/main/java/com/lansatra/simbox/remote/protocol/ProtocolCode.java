package com.lansatra.simbox.remote.protocol;

/**
 *
 * 协议号常量定义
 *
 */
public class ProtocolCode {
    // 客户端认证
    public static final int CMD_AUTH_REQ = 1;
    // 服务器端认证结果响应
    public static final int CMD_AUTH_RSP = 2;
    // 客户端发送，申请无线远程
    public static final int CMD_WR_MESSAGE_C2S = 3;
    // 服务器应答，下发TCP VPN连接代理IP地址
    public static final int CMD_WR_MESSAGE_S2C = 4;
    // 客户端向USB/3G dongle发送ATD*99#，开始发起拨号
    public static final int CMD_WR_READY_TO_STREAM = 5;
    // 服务器端返回无线远程的编号，实际是无线卡机状态ID，2-255
    public static final int CMD_WR_ID_RSP = 6;
    // 服务器返回无线远程启动状态
    public static final int CMD_WR_MESSAGE_RSP = 7;
    // 手机允许SIM卡
    public static final int CMD_SIM_MESSAGE_RSP = 8;
    // 手机停止允许SIM卡
    public static final int CMD_SIM_END_RSP = 9;
    // 手机发送SIM卡状态变化报文
    public static final int CMD_SIM_SEND_STATUS_MESSAGE = 16;


}
