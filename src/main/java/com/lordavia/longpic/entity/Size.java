/*
 * Pairs a content string with a float text size; with no default constructor, both must be given
 * when the object is created.
 */
package com.lordavia.longpic.entity;

public class Size {

    private String mContent;
    private float mTextSize;

    public Size(String content, float textSize) {
        mContent = content;
        mTextSize = textSize;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }


}
