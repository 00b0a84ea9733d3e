package org.a.f;

/**
 * Stand-in for the outside WebSocket client's handshake data, under the shortened name that
 * WebSocketWorker uses. The worker reads nothing from it; it only marks that the handshake is done.
 */
public class h {
}
