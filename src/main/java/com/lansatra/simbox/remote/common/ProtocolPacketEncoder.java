/*
 * Serialises each outgoing ProtocolPacket to a JSON String with Gson, the reverse of
 * ProtocolPacketDecoder; a later encoder in the pipeline still has to turn that String into bytes.
 */
package com.lansatra.simbox.remote.common;

import com.lansatra.simbox.remote.protocol.ProtocolPacket;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 *
 * 协议包编码对象
 *
 */
public class ProtocolPacketEncoder
        extends MessageToMessageEncoder<ProtocolPacket>{

    private Gson gson = new Gson();

    @Override
    protected void encode(ChannelHandlerContext channelHandlerContext, ProtocolPacket msg, List<Object> out) throws Exception {

        out.add(gson.toJson(msg, ProtocolPacket.class));

    }
}
