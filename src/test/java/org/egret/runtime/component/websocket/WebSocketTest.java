/*
 * Runs a local Java-WebSocket echo server and checks three things: that WebSocketWorker reports
 * its events to Engine.calls as strings, that destroy blocks while Engine holds a message, and how
 * WebSocketUrl splits URLs. Worker events arrive on other threads, so awaitCall polls the log
 * instead of checking it once.
 */
package org.egret.runtime.component.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.egret.runtime.Engine;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.ShadowJniShell.class)
public class WebSocketTest {

    @Test
    public void workerReportsAnEchoServersEventsToTheEngine() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back later through getPort.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(message);
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                conn.send(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        // start runs the server on its own thread; waiting for onStart makes sure it is listening
        // before the worker connects.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        Engine.calls.clear();

        WebSocketWorker worker = new WebSocketWorker(7);
        worker.open("ws://127.0.0.1:" + server.getPort() + "/echo?room=1");
        awaitCall("open 7");
        worker.send("hello");
        awaitCall("message 7 hello");
        worker.send(new byte[] {1, 2, 3});
        // The bytes come back through the binary echo and are logged in Arrays.toString form.
        awaitCall("binary 7 [1, 2, 3]");
        worker.close();
        awaitCall("close 7 0");

        // destroy waits for a message that the engine is still handling.
        worker = new WebSocketWorker(8);
        worker.open("ws://127.0.0.1:" + server.getPort() + "/echo");
        awaitCall("open 8");
        Engine.holdMessages = new CountDownLatch(1);
        worker.send("busy");
        awaitCall("message 8 busy");
        // destroy runs on its own thread and gets 500 ms; if it is still alive after that, it was
        // waiting.
        Thread destroy = new Thread(worker::destroy);
        destroy.start();
        destroy.join(500);
        boolean waited = destroy.isAlive();
        // The latch is released and cleared before the assertion, so the held message is let go
        // even when the check fails.
        Engine.holdMessages.countDown();
        Engine.holdMessages = null;
        destroy.join();
        assertTrue(waited);
        server.stop();
    }

    private static void awaitCall(String call) throws InterruptedException {
        // Up to 100 polls of 100 ms each, about 10 seconds in all.
        for (int i = 0; i < 100 && !Engine.calls.contains(call); i++) {
            Thread.sleep(100);
        }
        assertTrue(call + " in " + Engine.calls, Engine.calls.contains(call));
    }

    @Test
    public void urlRules() {
        WebSocketUrl url = new WebSocketUrl("wss://example.com:8443/game/ws?token=a/b");
        assertEquals("wss", url.getScheme());
        assertEquals("example.com", url.getHost());
        assertEquals(8443, url.getPort());
        // The path ends at the first '?', and the query keeps its '/'.
        assertEquals("/game/ws", url.getPath());
        assertEquals("token=a/b", url.getQuery());

        url = new WebSocketUrl("ws://example.com?room=1");
        assertEquals("example.com", url.getHost());
        assertEquals(-1, url.getPort());
        // A missing port gives -1, and a missing path gives an empty string.
        assertEquals("", url.getPath());
        assertEquals("room=1", url.getQuery());

        url = new WebSocketUrl("example.com");
        // Without "://", nothing is parsed as scheme or host.
        assertEquals("", url.getScheme());
        assertEquals("", url.getHost());
        assertEquals(-1, url.getPort());
    }
}
