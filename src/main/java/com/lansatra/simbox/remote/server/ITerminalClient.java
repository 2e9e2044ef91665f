/*
 * Contract for a client that connects to an address and port, sends data tagged with a request id
 * and token, and passes received packets to data listeners; a separate listener is told of
 * disconnection.
 */
package com.lansatra.simbox.remote.server;

import com.lansatra.simbox.remote.protocol.ProtocolPacket;

public interface ITerminalClient {

    void connect(String addr, int port);

    void sendMessage(int requestId, String data, long token);

    void addDataReceiveListener(OnDataReceiveListener listener);

    interface OnDataReceiveListener{
        /**
         * PacketHandler passes 0 as requestId for every packet it relays.
         */
        void onDataReceive(int requestId, ProtocolPacket packet);
    }

    interface OnConnectStatusListener{
        void onDisconnected();
    }

}
