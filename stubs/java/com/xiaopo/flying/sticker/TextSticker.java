/* Stand-in for com.xiaopo.flying.sticker.TextSticker of the sticker library (not served): draws its
   background drawable and its text laid out over it. The drawable sets the sticker's size. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {

    /** Text size change, in pixels, of one changeTextSize step. */
    private static final float SIZE_STEP = 2f;

    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String fontName;
    /** 0 = center, 1 = left, 2 = right. */
    private int textAlign;
    private float lineSpacingAdd = 0f;
    private float lineSpacingMult = 1f;

    /**
     * The context is never read, so a null drawable stays null, unlike the library, which falls
     * back to a transparent background drawable.
     */
    public TextSticker(Context context, Drawable drawable) {
        super(drawable);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getTextAlign() {
        return textAlign;
    }

    /** Alpha of the text, 0..255. */
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    public void setLineSpacing(float add, float mult) {
        lineSpacingAdd = add;
        lineSpacingMult = mult;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void changeTextSize(boolean increase) {
        textPaint.setTextSize(textPaint.getTextSize() + (increase ? SIZE_STEP : -SIZE_STEP));
    }

    /** Sets the largest whole text size at which the laid-out text fits inside the drawable. */
    public void resizeText() {
        // Unlike the library there is no min or max size: a binary search over whole sizes
        // 1..height, e.g. height 100 tries 51, then 76 if that fit or 26 if not; if no size fits
        // it ends at 1.
        int width = getWidth();
        int height = getHeight();
        int low = 1;
        int high = height;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            textPaint.setTextSize(mid);
            if (layout(width).getHeight() <= height) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        textPaint.setTextSize(low);
    }

    private StaticLayout layout(int width) {
        Layout.Alignment alignment;
        if (textAlign == 1) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (textAlign == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        return new StaticLayout(text, textPaint, width, alignment,
                lineSpacingMult, lineSpacingAdd, false);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawDrawable(canvas);
        // The text block is centred vertically in the sticker.
        StaticLayout layout = layout(getWidth());
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
