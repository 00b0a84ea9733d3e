/*
 * Static forwarders that pass websocket events to native code, each tagged with the native object
 * handle that owns the connection; WebSocketWorker calls them from its listener.
 */
package org.egret.runtime.component.websocket;

public class JniShell {
    public static void notifyOpen(long nativeObj) {//握手完毕
        websocket_onopen(nativeObj);
    }

    /**
     * reason is this status flag, not a close code from the server; desc carries the close reason
     * or the exception message.
     */
    public static void notifyClose(long nativeObj, int reason, String desc) {
        //0是正常 1是异常
        websocket_onclose(nativeObj, reason, desc);
    }

    public static void notifyTextMessage(long nativeObj, String text) {
        websocket_ontextmessage(nativeObj, text);
    }

    public static void notifyBinaryMessage(long nativeObj, byte[] data) {
        websocket_onbinarymessage(nativeObj, data);
    }

    public static native void websocket_onopen(long nativeObj);

    public static native void websocket_onclose(long nativeObj, int reason, String desc);

    public static native void websocket_ontextmessage(long nativeObj, String text);

    public static native void websocket_onbinarymessage(long nativeObj, byte[] data);
}
