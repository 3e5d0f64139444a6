/*
 * A TextView that adds no behaviour and has only the constructor that layout inflation calls with
 * attributes.
 */
package com.brabevik.hilastudio.Extands;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MomentsTextView extends TextView {
    public MomentsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
