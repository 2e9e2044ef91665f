/*
 * Turns each incoming String frame into a ProtocolPacket by parsing it as JSON with Gson and
 * passes the result down the pipeline; malformed JSON makes Gson throw, which Netty reports
 * through exceptionCaught.
 */
package com.lansatra.simbox.remote.common;

import com.lansatra.simbox.remote.protocol.ProtocolPacket;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 *
 * 协议包解码对象
 *
 */
public class ProtocolPacketDecoder extends MessageToMessageDecoder<String>{

    private Gson gson = new Gson();

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, String s
            , List<Object> out) throws Exception {
        ProtocolPacket packet = gson.fromJson(s, ProtocolPacket.class);

        out.add(packet);
    }
}
