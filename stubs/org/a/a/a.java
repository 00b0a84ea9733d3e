/*
 * Stand-in for the outside WebSocket client, under the shortened names that WebSocketWorker calls.
 * It hands on to Java-WebSocket's WebSocketClient: a(h) open, a(String) text message,
 * a(ByteBuffer) binary message, a(int, String, boolean) close and a(Exception) error are its
 * callbacks; f() connects, b(String) and a(byte[]) send, g() closes.
 */
package org.a.a;

import java.net.URI;
import java.nio.ByteBuffer;

import org.a.f.h;
import org.egret.runtime.component.websocket.WebSocketUrl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public abstract class a {
    private final WebSocketClient client;

    public a(WebSocketUrl url) {
        String uri = url.getScheme() + "://" + url.getHost()
                + (url.getPort() == -1 ? "" : ":" + url.getPort())
                + url.getPath()
                + (url.getQuery().isEmpty() ? "" : "?" + url.getQuery());
        client = new WebSocketClient(URI.create(uri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                a.this.a(new h());
            }

            @Override
            public void onMessage(String message) {
                a.this.a(message);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                a.this.a(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                a.this.a(code, reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                a.this.a(ex);
            }
        };
    }

    public abstract void a(h handshakedata);

    public abstract void a(String message);

    public abstract void a(ByteBuffer message);

    public abstract void a(int code, String reason, boolean remote);

    public abstract void a(Exception ex);

    public void f() {
        client.connect();
    }

    public void b(String text) {
        client.send(text);
    }

    public void a(byte[] data) {
        client.send(data);
    }

    public void g() {
        client.close();
    }
}
