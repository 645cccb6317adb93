// Stand-in for tech.gusavila92.websocketclient.WebSocketClient (no registry serves it): the members
// sockets/SocketConnection.kt calls, handing the connection on to org.java-websocket's client.
package tech.gusavila92.websocketclient;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public abstract class WebSocketClient {
    private final URI uri;
    private int connectTimeout = 0;
    private int readTimeout = 0;
    private boolean automaticReconnection = true;
    private long waitTimeBeforeReconnection = 1000;
    private volatile boolean closedLocally = false;
    private volatile org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    /** Milliseconds allowed for the TCP connect and the opening handshake. */
    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    /** Milliseconds without traffic after which the connection counts as lost (checked by ping). */
    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public void disableAutomaticReconnection() {
        automaticReconnection = false;
    }

    public void connect() {
        closedLocally = false;
        client = newClient();
        client.connect();
    }

    public void send(String message) {
        org.java_websocket.client.WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(message);
        }
    }

    public void close() {
        closedLocally = true;
        org.java_websocket.client.WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }

    private void reconnectLater() {
        if (!automaticReconnection || closedLocally) {
            return;
        }
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                if (!closedLocally) {
                    connect();
                }
            }
        }, waitTimeBeforeReconnection);
    }

    private org.java_websocket.client.WebSocketClient newClient() {
        org.java_websocket.client.WebSocketClient c = new org.java_websocket.client.WebSocketClient(
                uri, new org.java_websocket.drafts.Draft_6455(), null, connectTimeout) {
            private boolean opened = false;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(String message) {
                onTextReceived(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                onBinaryReceived(data);
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                onPingReceived(toBytes(f.getPayloadData()));
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
                super.onWebsocketPong(conn, f);
                onPongReceived(toBytes(f.getPayloadData()));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A failed connect was already reported through onError; a local close is not reported.
                if (opened && !closedLocally) {
                    onCloseReceived();
                    reconnectLater();
                }
            }

            @Override
            public void onError(Exception ex) {
                if (!closedLocally) {
                    onException(ex);
                    if (!opened) {
                        reconnectLater();
                    }
                }
            }
        };
        if (readTimeout > 0) {
            // Unlike the library, which applies this value as the socket's read timeout in
            // milliseconds, this stub feeds it to java-websocket's ping-based lost-connection
            // check in whole seconds, rounded down with a floor of one: 2500 ms gives 2 s and 400
            // ms gives 1 s.
            c.setConnectionLostTimeout(Math.max(1, readTimeout / 1000));
        }
        return c;
    }

    private static byte[] toBytes(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        byte[] data = new byte[copy.remaining()];
        copy.get(data);
        return data;
    }
}
