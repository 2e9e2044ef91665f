/*
 * Holds one protocol message. Gson writes its four fields by name into the JSON line, and toString
 * shows all four for logging.
 */
package com.lansatra.simbox.remote.protocol;

/**
 *
 * 协议包：一行 JSON，字段名即 Gson 的键
 *
 */
public class ProtocolPacket {
    // 协议号，见 ProtocolCode
    private int code;
    // 请求序号，应答原样带回
    private int index;
    /**
     * TerminalServer sends 0 here with its auth packet.
     */
    private long token;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ProtocolPacket{code=" + code + ", index=" + index + ", token=" + token + ", data='" + data + "'}";
    }
}
