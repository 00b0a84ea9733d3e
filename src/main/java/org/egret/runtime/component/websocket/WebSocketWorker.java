package org.egret.runtime.component.websocket;

import java.nio.ByteBuffer;

import org.a.f.h;

/**
 * Wraps the client and forwards its events to JniShell, unless destroy has run.
 */
public class WebSocketWorker {
    private boolean closed = false;
    private boolean destroyed = false;
    private org.a.a.a client;
    private final Object lock = new Object();
    private WebSocketListener listener;

    public WebSocketWorker(final long nativeObj) {
        listener = new WebSocketListener() {
            @Override
            public void onOpen() {//握手完毕
                // The notify runs under the lock too, so no event reaches native once destroy has
                // taken the lock.
                synchronized (lock) {
                    if (destroyed) {
                        return;
                    }

                    JniShell.notifyOpen(nativeObj);
                }
            }

            @Override
            public void onClose(int code, String reason) {

                synchronized (lock) {
                    if (destroyed) {
                        return;
                    }
                    // The close code is dropped, and a close is always reported with reason 0.
                    JniShell.notifyClose(nativeObj, 0, reason);
                }

            }

            @Override
            public void onError(Exception ex) {

                synchronized (lock) {
                    if (destroyed) {
                        return;
                    }

                    if (ex != null) {
                        //可能需要区分下error跟normal
                        JniShell.notifyClose(nativeObj, 1, ex.getMessage());
                    } else {
                        // A null exception is reported as a normal close with an empty description.
                        JniShell.notifyClose(nativeObj, 0, "");
                    }
                }
            }

            @Override
            public void onTextMessage(String message) {

                synchronized (lock) {
                    if (destroyed) {
                        return;
                    }

                    JniShell.notifyTextMessage(nativeObj, message);
                }
            }

            @Override
            public void onBinaryMessage(byte[] arrayBuffer) {

                synchronized (lock) {
                    if (destroyed) {
                        return;
                    }

                    JniShell.notifyBinaryMessage(nativeObj, arrayBuffer);
                }
            }
        };
    }

    public void open(String url) {
        try {
            WebSocketUrl uri = new WebSocketUrl(url);

            client = new org.a.a.a(uri) {
                @Override
                public void a(h handshakedata) {
                    listener.onOpen();
                }

                @Override
                public void a(String message) {
                    listener.onTextMessage(message);
                }

                @Override
                public void a(ByteBuffer message) {
                    listener.onBinaryMessage(message.array());
                }

                @Override
                public void a(int code, String reason, boolean remote) {
                    listener.onClose(code, reason);
                }

                @Override
                public void a(Exception ex) {
                    listener.onError(ex);
                }
            };

            // If parsing or construction throws, the error is reported as a close and client stays
            // null. send needs a successful open first.
            client.f();
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(ex);
        }
    }

    public void send(String message) {
        client.b(message);
    }

    public void send(byte[] message) {
        client.a(message);
    }

    /**
     * The closed flag lets g() run only once, and only on a client that open made. This method has
     * no lock of its own; destroy calls it after releasing the lock, since the client's own close
     * may wait for a callback that holds it.
     */
    public void close() {
        if (closed == false && client != null) {
            closed = true;
            client.g();
        }
    }

    /**
     * destroyed is set under the lock before closing, so destroy waits for a callback that is
     * notifying native, and callbacks after this point are suppressed.
     */
    public void destroy() {
        synchronized (lock) {
            destroyed = true;
        }
        close();
    }

    interface WebSocketListener {
        void onOpen();

        void onClose(int code, String reason);

        void onError(Exception ex);

        void onTextMessage(String message);

        void onBinaryMessage(byte[] arrayBuffer);
    }
}
