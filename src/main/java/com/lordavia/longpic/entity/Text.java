/*
 * Styling and placement data for one piece of text: content, color, integer size, font path,
 * gravity, position and a shadow. Each field is left at 0 or null unless a constructor or setter
 * fills it.
 */
package com.lordavia.longpic.entity;

/**
 * 文字实体（文字内容，文字颜色，文字字体）
 */

public class Text {
    private String mContent;//内容
    private int mTextColor;//颜色
    private int mTextSize;//文字大小
    private String mFontPath;//字体
    private int gravity;//对齐方式
    private int position;//位置
    /**
     * Null after every constructor; only setShadow fills it.
     */
    private Shadow mShadow; //文字阴影

    public Text() {
    }

    /**
     * Font path, gravity and shadow stay unset here.
     */
    public Text(String content, int textColor, int textSize, int position) {
        mContent = content;
        mTextColor = textColor;
        mTextSize = textSize;
        this.position = position;
    }

    /**
     * Only position is set; content is null and color and size are 0.
     */
    public Text(int position) {
        this.position = position;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public String getFontPath() {
        return mFontPath;
    }

    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public Shadow getShadow() {
        return mShadow;
    }

    public void setShadow(Shadow shadow) {
        mShadow = shadow;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
