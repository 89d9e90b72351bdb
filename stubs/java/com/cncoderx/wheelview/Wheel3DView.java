package com.cncoderx.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the wheel view library, which no registry here serves: the wheel the pickers
 * place in their layouts; it draws flat, as WheelView does.
 */
public class Wheel3DView extends WheelView {
    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
