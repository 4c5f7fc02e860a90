/*
 * Configures itself in init, which every constructor calls, so instances from layouts and from
 * code behave alike; the watcher then forwards the text after each edit.
 */
package com.TalviMex.android.Bank.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for the 4-digit verification code. Every change of the code is handed to the
 * listener, which acts once it has 4 digits.
 */
public class OtpView extends AppCompatEditText {

    public interface OnTextChangedOTP {
        void getTextChangedOTP(String otp);
    }

    private OnTextChangedOTP listener;

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Brings up the number pad.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input beyond 4 characters is cut off, so pasting 123456 leaves 1234.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before setCustomInterface are dropped, not queued.
                if (listener != null) {
                    // Called after every edit, setText included, so the listener also sees partial
                    // codes such as "12".
                    listener.getTextChangedOTP(s.toString());
                }
            }
        });
    }

    public void setCustomInterface(OnTextChangedOTP listener) {
        this.listener = listener;
    }

    /**
     * Empties the code; the listener then gets "".
     */
    public void clearOTP() {
        setText("");
    }
}
