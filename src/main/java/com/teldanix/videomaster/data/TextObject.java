/*
 * Immutable description of one text sticker's starting look: content, colours, size, line limit,
 * font, alignment, box and rotation. The constructor fixes every value, and the getters read them
 * back.
 */
package com.teldanix.videomaster.data;

/**
 * A text sticker template. Colours are "#RRGGBB" / "#AARRGGBB" strings; the position and size are
 * fractions of the sticker box (x, y, width, height), rotate is in degrees, and align uses the
 * text panel's codes (0 center, 1 left, 2 right).
 */
public class TextObject {
    private int id;
    private String text;
    private String textColor;
    private String backgroundColor;
    private int textSize;
    private int maxLines;
    private String font;
    private int align;
    /**
     * A position of 0.5 in a box 400 px wide puts x at 0.5 × 400 = 200 px; the width and height
     * fractions scale the same way.
     */
    private float xPosPercent;
    private float yPosPercent;
    private float widthPercent;
    private float heightPercent;
    /**
     * Degrees, so 90 turns the sticker a quarter turn.
     */
    private float rotate;
    private boolean locked;

    /**
     * Arguments are stored as given, with no range, format or null checks.
     */
    public TextObject(int id, String text, String textColor, String backgroundColor, int textSize,
                      int maxLines, String font, int align, float xPosPercent, float yPosPercent,
                      float widthPercent, float heightPercent, float rotate, boolean locked) {
        this.id = id;
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.maxLines = maxLines;
        this.font = font;
        this.align = align;
        this.xPosPercent = xPosPercent;
        this.yPosPercent = yPosPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.rotate = rotate;
        this.locked = locked;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFont() {
        return font;
    }

    public int getAlign() {
        return align;
    }

    public float getXPosPercent() {
        return xPosPercent;
    }

    public float getYPosPercent() {
        return yPosPercent;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    public float getHeightPercent() {
        return heightPercent;
    }

    public float getRotate() {
        return rotate;
    }

    public boolean isLocked() {
        return locked;
    }
}
