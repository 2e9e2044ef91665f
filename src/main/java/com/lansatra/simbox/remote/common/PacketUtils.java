/*
 * Builds a reply packet with the given code and data, copying index and token from the request so
 * the peer can match the reply; a null source leaves both unset.
 */
package com.lansatra.simbox.remote.common;

import com.lansatra.simbox.remote.protocol.ProtocolPacket;

public class PacketUtils {

    public static ProtocolPacket response(ProtocolPacket source, int code, String data){
        ProtocolPacket packet = new ProtocolPacket();
        packet.setCode(code);
        packet.setData(data);
        if (source != null){
            packet.setIndex(source.getIndex());
            packet.setToken(source.getToken());
        }

        return packet;
    }
}
