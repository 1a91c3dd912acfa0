/*
 * Extends the AppCompat edit text so a caller can react to the back key before the input method
 * sees it. The owner registers an InputDownKeyListener through the setter. When the back key is
 * released, onKeyPreIme asks that listener whether to consume the event.
 */
package com.ralvovio.common.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextPlus extends AppCompatEditText {
    private InputDownKeyListener inputDownKeyListener;

    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Back-key presses other than the release, and every other key, take the default path at the
     * end. The release still runs the default handling before the listener's answer is returned,
     * and it is false when no listener is set.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                super.onKeyPreIme(keyCode, event);
                // On back key release the listener decides whether the event is consumed
                return inputDownKeyListener != null && inputDownKeyListener.onInputDown();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface InputDownKeyListener {
        boolean onInputDown();
    }

    public void setOnInputDownKeyListener(InputDownKeyListener listener) {
        inputDownKeyListener = listener;
    }
}
