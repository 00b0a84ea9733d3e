/*
 * An edit field that is styled for each editing session and kept in step with a text value from
 * JavaScript. applyStyle sets size, length limit, input type and gravity. setTextFromJS writes
 * text in, and the text watcher reports user edits out through InputBoxOperation.updateText,
 * skipping text that came from setTextFromJS so it does not echo back.
 */
package org.egret.runtime.component.inputBox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.egret.runtime.component.device.DeviceInfo;

/**
 * 文本输入框
 */
public class CustomEdittext extends EditText {

    public boolean textWatcherAdded = false;
    /**
     * Last text written through setTextFromJS; afterTextChanged compares against it to tell text
     * set from JavaScript from user edits.
     */
    private String jsText = "";

    public CustomEdittext(Context context) {
        super(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layoutParams);

        // Keeps the keyboard from replacing the screen with its own full-screen editor, mainly in
        // landscape, so this field stays visible.
        this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        //行距倍数设为0.9
        this.setLineSpacing(0, 0.9f);
    }

    @SuppressLint("NewApi")
    public void applyStyle(double width, double height, double fontSize, int gravity, boolean multiline, final String inputType, int maxLength) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);

        // A maxLength of zero or less clears the limit of an earlier call.
        if (maxLength > 0) {
            this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        } else {
            this.setFilters(new InputFilter[0]);
        }

        this.setIncludeFontPadding(false);

        //清除默认的padding
        this.setPadding(0, 0, 0, 0);

        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(null);
        } else {
            this.setBackgroundDrawable(null);
        }

        // applyStyle runs for every editing session; the flag attaches the watcher once, else each
        // edit would be reported once per session so far.
        if (!this.textWatcherAdded) {
            this.textWatcherAdded = true;
            this.addTextChangedListener(textWatcher);
        }

        this.setWidth((int) width);

        if (multiline) {
            this.setImeOptions(EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        } else {
            this.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            int androidInputType = InputType.TYPE_CLASS_TEXT;
            // "password" hides characters, "tel" gives a signed decimal numeric keypad, and any
            // other value gives plain text. Multiline mode ignores inputType.
            if (inputType.equals("password")) {
                androidInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (inputType.equals("tel")) {
                androidInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            this.setInputType(androidInputType);
        }

        this.setGravity(gravity);
    }

    public void setTextFromJS(String text) {
        // jsText is refreshed from the shown text first, so an equal value leaves the field and
        // caret untouched. When the text differs, setText fires afterTextChanged with text equal
        // to jsText, which is therefore not reported.
        this.jsText = this.getText().toString();
        if (!this.jsText.equals(text)) {
            this.jsText = text;
            this.setText(text);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = getText().toString();
            if (!text.equals(jsText)) {
                InputBoxOperation.updateText(text);
            }
        }
    };
}
