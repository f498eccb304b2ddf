/*
 * Callbacks the text panel fires on its listener: a new typeface with its name, an alignment, a
 * one-step size change, spacing, hiding the panel, and a colour mode.
 */
package com.teldanix.videomaster.myinterface;

import android.graphics.Typeface;

/**
 * The text panel's changes to the current text sticker.
 */
public interface TextEditInterface {
    void onTypefaceCurrentText(Typeface typeface, String name);

    void onCurrentTextAlign(int align);

    void onCurrentTextSizeChange(boolean isIncrease);

    void onCurrentTextSpace(int alpha);

    void onCurrentTextSpace(float add, float mult);

    void onHideTextSettingLayout();

    void onChangeColorTextSticker(int mode);
}
