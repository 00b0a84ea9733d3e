/*
 * Stand-in for the outside WebSocket client's handshake data, under the shortened name that
 * WebSocketWorker uses. The worker reads nothing from it; it only marks that the handshake is done.
 */
package org.a.f;

public class h {
}
