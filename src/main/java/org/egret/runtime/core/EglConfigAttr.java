/*
 * Fixed EGL values GLView requests: 8-bit RGBA, 16-bit depth, 8-bit stencil, GLES 2.
 */
package org.egret.runtime.core;

enum EglConfigAttr {
    RED_SIZE(8),
    GREEN_SIZE(8),
    BLUE_SIZE(8),
    ALPHA_SIZE(8),
    DEPTH_SIZE(16),
    STENCIL_SIZE(8),
    CLIENT_VERSION(2);
    public final int value;

    EglConfigAttr(int value) {
        this.value = value;
    }
}
