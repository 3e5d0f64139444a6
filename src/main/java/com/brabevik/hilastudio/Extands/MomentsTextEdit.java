/*
 * An EditText that adds nothing of its own and declares only the two-argument constructor used
 * when inflating a layout.
 */
package com.brabevik.hilastudio.Extands;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MomentsTextEdit extends EditText {
    public MomentsTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
