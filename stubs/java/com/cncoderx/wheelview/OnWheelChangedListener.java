package com.cncoderx.wheelview;

/**
 * Stand-in for the wheel view library, which no registry here serves: told when a wheel's
 * current index changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView view, int oldIndex, int newIndex);
}
