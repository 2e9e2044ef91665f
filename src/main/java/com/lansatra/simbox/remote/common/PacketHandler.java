/*
 * Receives decoded ProtocolPacket objects from a Netty pipeline and relays each one to the
 * registered data listeners on the Android main thread. It also reports channel failures to a
 * single connection-status listener. channelRead0 hands each packet to callListeners, which posts
 * one Runnable per listener to the main looper. The class is marked sharable, so one instance and
 * its listener list can sit in several channel pipelines at once.
 */
package com.lansatra.simbox.remote.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lansatra.simbox.remote.protocol.ProtocolPacket;
import com.lansatra.simbox.remote.server.ITerminalClient;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;

@ChannelHandler.Sharable
public class PacketHandler extends SimpleChannelInboundHandler<ProtocolPacket>{

    private static final String TAG = "PacketHandler";

    private List<ITerminalClient.OnDataReceiveListener> listeners = new ArrayList<>();

    private ITerminalClient.OnConnectStatusListener statusListener;

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ProtocolPacket packet) throws Exception {
        Log.d(TAG, "PacketHandler channelRead0 packet = "+packet);
        // The message type is fixed at 0 for every inbound packet, so listeners must read the
        // packet itself to tell packets apart.
        callListeners(0, packet);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The channel is closed before the status listener is told, and that listener is skipped
        // when none was set.
        ctx.close();
        Log.e(TAG, "Unexpected exception from downstream : " + cause.getMessage());
        if (statusListener != null){
            statusListener.onDisconnected();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Log.d(TAG, "channel Active! " + ctx.channel().remoteAddress());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.d(TAG, "channel release! " + ctx.channel().remoteAddress());
    }

    private void callListeners(final int msgType, final ProtocolPacket packet){

        for (final ITerminalClient.OnDataReceiveListener listener : listeners) {
            if (listener != null){
                // Each listener gets its own post, so onDataReceive runs later on the UI thread
                // instead of the Netty event loop, after channelRead0 has returned.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDataReceive(msgType, packet);
                            }
                        });
            }
        }
    }

    public void addDataReceiveListener(ITerminalClient.OnDataReceiveListener listener){
        // contains compares with equals, so registering the same listener twice keeps one entry,
        // and each packet reaches it once.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void setConnectStatusListener(ITerminalClient.OnConnectStatusListener listener){
        // Only one status listener is kept, so a later call replaces the earlier one.
        statusListener = listener;
    }

}
