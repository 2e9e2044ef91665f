/*
 * Keeps one Netty TCP connection to the gateway on a single-thread event loop. Inbound bytes are
 * split into lines, decoded as UTF-8 text, turned into ProtocolPacket objects and handed to the
 * shared PacketHandler, whose listeners get the data. Outbound packets pass through
 * ProtocolPacketEncoder and then LineEncoder, which appends the line separator. connect works
 * asynchronously: on success it stores the channel and sends the auth packet first. sendMessage
 * writes on the stored channel until the handler's disconnect callback clears it.
 */
package com.lansatra.simbox.remote;

import android.util.Log;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.remote.common.PacketHandler;
import com.lansatra.simbox.remote.common.ProtocolPacketDecoder;
import com.lansatra.simbox.remote.common.ProtocolPacketEncoder;
import com.lansatra.simbox.remote.protocol.ProtocolCode;
import com.lansatra.simbox.remote.protocol.ProtocolPacket;
import com.lansatra.simbox.remote.server.AuthRequestData;
import com.lansatra.simbox.remote.server.ITerminalClient;
import com.lansatra.simbox.util.DeviceUtil;
import com.lansatra.simbox.util.WifiUtil;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

/**
 * 局域网网关的 TCP 客户端：每个协议包是一行 JSON，连上后先发认证包（CMD_AUTH_REQ）。
 */
public class TerminalServer implements ITerminalClient {
    private static final String TAG = "TerminalServer";
    // 是否连接网关（WebRTC 远程通道），默认关闭
    public static boolean openWebRTC = false;
    private static TerminalServer mInstance;
    /**
     * The same handler goes into every connection's pipeline, so listeners added before or after
     * connect stay in place across reconnections.
     */
    private final PacketHandler packetHandler = new PacketHandler();
    /**
     * Counts across all connections. The first packet ever sent gets index 1, and each later one
     * gets the next number.
     */
    private final AtomicInteger packetIndex = new AtomicInteger();
    /**
     * Created on the first connect and reused by later ones, with one thread.
     */
    private EventLoopGroup group;
    /**
     * Written from the connect listener and the disconnect callback, and read by sendMessage from
     * any thread.
     */
    private volatile Channel channel;

    public static synchronized TerminalServer getInstance() {
        if (mInstance == null) {
            mInstance = new TerminalServer();
        }
        return mInstance;
    }

    private TerminalServer() {
        packetHandler.setConnectStatusListener(new OnConnectStatusListener() {
            @Override
            public void onDisconnected() {
                // Once this is cleared, sendMessage refuses to send until the next successful
                // connect.
                channel = null;
            }
        });
    }

    @Override
    public synchronized void connect(final String addr, final int port) {
        if (group == null) {
            group = new NioEventLoopGroup(1);
        }
        new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // A line longer than 64 KB is rejected by the frame decoder rather than
                        // buffered without limit.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(64 * 1024), new StringDecoder(CharsetUtil.UTF_8),
                                new ProtocolPacketDecoder(), new LineEncoder(CharsetUtil.UTF_8), new ProtocolPacketEncoder(), packetHandler);
                    }
                })
                .connect(addr, port).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        // A failed connect is only logged. The stored channel is left as it was,
                        // and nothing here retries.
                        if (!future.isSuccess()) {
                            Log.e(TAG, "connect " + addr + ":" + port + " failed: " + future.cause());
                            return;
                        }
                        // The channel is stored before the auth packet is sent, so sendMessage
                        // finds it.
                        channel = future.channel();
                        AuthRequestData auth = new AuthRequestData();
                        auth.setDeviceImei(DeviceUtil.getIMEI(SimboxApp.getInstance()));
                        auth.setMac(WifiUtil.getLocalMac(SimboxApp.getInstance()));
                        sendMessage(ProtocolCode.CMD_AUTH_REQ, new Gson().toJson(auth), 0);
                    }
                });
    }

    @Override
    public void sendMessage(int requestId, String data, long token) {
        // A local copy keeps a disconnect on another thread from nulling the field between the
        // check and the write.
        Channel current = channel;
        if (current == null || !current.isActive()) {
            Log.e(TAG, "sendMessage " + requestId + ": not connected");
            return;
        }
        ProtocolPacket packet = new ProtocolPacket();
        packet.setCode(requestId);
        packet.setIndex(packetIndex.incrementAndGet());
        packet.setToken(token);
        packet.setData(data);
        current.writeAndFlush(packet);
    }

    @Override
    public void addDataReceiveListener(OnDataReceiveListener listener) {
        packetHandler.addDataReceiveListener(listener);
    }
}
