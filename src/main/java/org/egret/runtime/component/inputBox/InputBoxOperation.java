/*
 * Static hand-off between native code and the one input layout currently registered. Enter, exit
 * and config calls go to that layout and do nothing while none is set, and text typed by the user
 * goes out through nativeUpdateText.
 */
package org.egret.runtime.component.inputBox;

public class InputBoxOperation {

    private static CustomEdittextLayout currentLayout;

    public static void setCurrentLayout(CustomEdittextLayout layout) {
        currentLayout = layout;
    }

	public static void enterEditing(String options, float xScale, float yScale, float fontSizeScale, float rotation, boolean multiline) {
        if (currentLayout != null) {
            currentLayout.startEditing(options, xScale, yScale, fontSizeScale, rotation, multiline);
		}
	}

	public static void exitEditing() {
        if (currentLayout != null) {
            currentLayout.stopEditing();
		}
	}

    public static native void nativeExitEditting();

    public static void updateConfig(String options) {
        if (currentLayout != null) {
            currentLayout.updateConfig(options);
        }
    }

    public static void updateText(String text) {
        nativeUpdateText(text);
	}

    public static native void nativeUpdateText(String text);
}
