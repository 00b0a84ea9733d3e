/*
 * A scroll view holding one CustomEdittext, shown over the root layout while the engine edits a
 * text field. setFrameLayout must run first: it attaches the edit text, registers this view as
 * InputBoxOperation's current layout and hides it. startEditing reads position, size, font and
 * alignment from a JSON string, scales them to view pixels and posts the display and keyboard work
 * to the root layout. updateConfig posts text and colour changes the same way, and stopEditing
 * hides the box and notifies native code.
 */
package org.egret.runtime.component.inputBox;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import org.egret.runtime.core.NativeRootLayout;
import org.json.JSONObject;

public class CustomEdittextLayout extends ScrollView {

    /**
     * Held weakly so this view does not keep the root layout alive; once it is gone, every posted
     * UI update is skipped.
     */
    private WeakReference<NativeRootLayout> rootLayout;
    private CustomEdittext editText;

    private String inputType;
    private int maxLength;
    private double left;
    private double top;
    private double boxWidth;
    private double boxHeight;
    private double fontSize;
    private int fontColor;
    private int gravity;
    private float yScale;
    /**
     * True between startEditing and stopEditing; it makes stopEditing act once per session.
     */
    private boolean editing = false;

    private final String inputTypeKey = "inputType";
    private final String returnTypeKey = "returnType";
    private final String maxLengthKey = "maxLength";
    private final String xKey = "x";
    private final String yKey = "y";
    private final String widthKey = "width";
    private final String heightKey = "height";
    private final String fontSizeKey = "font_size";
    private final String fontColorKey = "font_color";
    private final String textAlignKey = "textAlign";
    private final String verticalAlignKey = "verticalAlign";
    private final int defaultColor = Color.BLACK;

    public CustomEdittextLayout(final Context context) {
        super(context);
        this.editText = new CustomEdittext(context);
    }

    public void setFrameLayout(NativeRootLayout rootLayout) {
        this.rootLayout = new WeakReference<NativeRootLayout>(rootLayout);

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.setVerticalScrollBarEnabled(false);
        this.addView(editText);

        //设置Layout到InputBoxOperation里
        InputBoxOperation.setCurrentLayout(this);
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * 从InputBoxOperation中移除当前Layout
     */
    public void clearLayout() {
        InputBoxOperation.setCurrentLayout(null);
    }

    /**
     * 设置输入框的位置
     */
    public void setPosition(double left, double top) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Subtracting this view's own padding puts the edit text, not the padding, at the point.
        // left is rounded to nearest, so 150.6 becomes 151, while top is truncated.
        layoutParams.setMargins(this.getPaddingLeft() * -1 + (int)(left + 0.5), this.getPaddingTop() * -1 + (int)top, -1, -1);
        this.setLayoutParams(layoutParams);
    }

    public void startEditing(String initJson, float xScale, float yScale, float fontSizeScale, float rotation, final boolean multiline) {
        this.yScale = yScale;

        try {
            String json = new String(initJson.getBytes("utf-8"));
            JSONObject initData = new JSONObject(json);

            inputType = initData.getString(inputTypeKey);
            maxLength = initData.getInt(maxLengthKey);

            // Engine coordinates are scaled into view pixels, e.g. x 100 with xScale 1.5 gives
            // left 150. The font size follows xScale only.
            left = initData.getDouble(xKey) * xScale;
            top = initData.getDouble(yKey) * yScale;
            boxWidth = initData.getDouble(widthKey) * xScale;
            boxHeight = initData.getDouble(heightKey) * yScale;
            fontSize = initData.getDouble(fontSizeKey) * xScale;

            fontColor = initData.getInt(fontColorKey);
            // A colour whose alpha byte is zero is taken as opaque: 0x336699 becomes 0xFF336699.
            // Any non-zero alpha is kept.
            if ((fontColor & 0xff000000) == 0) {
                fontColor |= 0xff000000;
            }

            String textAlign = initData.getString(textAlignKey);
            String verticalAlign = initData.getString(verticalAlignKey);

            // Unknown textAlign values fall back to left and unknown verticalAlign values to top;
            // "right" with "middle" gives RIGHT | CENTER_VERTICAL.
            if (textAlign.equals("center")) {
                gravity = Gravity.CENTER_HORIZONTAL;
            } else if (textAlign.equals("right")) {
                gravity = Gravity.RIGHT;
            } else {
                gravity = Gravity.LEFT;
            }

            if (verticalAlign.equals("middle")) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if (verticalAlign.equals("bottom")) {
                gravity |= Gravity.BOTTOM;
            } else {
                gravity |= Gravity.TOP;
            }

            if (rootLayout != null && rootLayout.get() != null) {
                // View.post runs the view changes on the UI thread. Focus is requested before
                // showSoftInput so the keyboard attaches to this field.
                rootLayout.get().post(new Runnable() {
                    public void run() {
                        CustomEdittextLayout.this.setPosition(left, top);
                        editText.applyStyle(boxWidth, boxHeight, fontSize, gravity, multiline, inputType, maxLength);
                        editText.setTextColor(fontColor);
                        CustomEdittextLayout.this.setVisibility(View.VISIBLE);

                        editText.requestFocus();
                        ((InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
                    }
                });
            }
        } catch (Exception e) {
            // A missing key or malformed JSON throws before anything is posted, so the box stays
            // hidden for this session.
            e.printStackTrace();
        }

        // Set even when parsing failed, so a later stopEditing still hides the box and notifies
        // native code.
        editing = true;
    }

    public void stopEditing() {
        if (!editing) {
            return;
        }

        editing = false;

        if (rootLayout != null && rootLayout.get() != null) {
            rootLayout.get().post(new Runnable() {
                public void run() {
                    ((InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    CustomEdittextLayout.this.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Native code is told at once, not after the posted hiding has run.
        InputBoxOperation.nativeExitEditting();
    }


    public void updateConfig(final String initJson) {
        if (rootLayout != null && rootLayout.get() != null) {
            rootLayout.get().post(new Runnable() {
                public void run() {
                    String text = "";
                    // Defaults apply per key: no font_color gives white and no text gives an empty
                    // string. A parse error empties the text but keeps any colour already read.
                    int fontColor = Color.WHITE;

                    try {
                        String json = new String(initJson.getBytes("utf-8"));
                        JSONObject initData = new JSONObject(json);
                        if (initData.has(fontColorKey)) {
                            fontColor = initData.getInt(fontColorKey);
                        } else {
                            fontColor = Color.WHITE;
                        }

                        if (initData.has("text")) {
                            text = initData.getString("text");
                        } else {
                            text = "";
                        }

                        if ((fontColor & 0xff000000) == 0) {
                            fontColor |= 0xff000000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "";
                    }

                    editText.setTextColor(fontColor);
                    editText.setTextFromJS(text);
                    // Places the cursor at the end of the new text, as the length filter kept it.
                    editText.setSelection(editText.getText().length());
                }
            });
        }
    }
}
