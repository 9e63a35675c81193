package com.lordavia.longpic.entity;

import android.graphics.Typeface;

/**
 * A font choice: its asset path (null for the default font), its label and the loaded typeface.
 */
public class Font {
    private String mPath;
    private String mName;
    /**
     * Null until setTypeface is called. This class never loads it itself.
     */
    private Typeface mTypeface;

    public Font(String path, String name) {
        mPath = path;
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
