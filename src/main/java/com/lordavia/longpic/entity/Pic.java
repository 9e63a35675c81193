package com.lordavia.longpic.entity;

/**
 * 图片实体（图片路径，矩阵，滤镜）。Stored as JSON inside a draft, so it keeps a no-argument
 * constructor and a getter and setter per field.
 */
public class Pic {
    private String mPath;//图片路径
    /**
     * The picture's matrix as the nine values of Matrix.getValues; null until one is saved.
     */
    private float[] mValues;
    private int mFilterStyle;//滤镜序号，0为无滤镜
    private int position;//位置

    public Pic() {
    }

    /**
     * The other fields start as a null path, null values and filter 0, which means no filter.
     */
    public Pic(int position) {
        this.position = position;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public float[] getValues() {
        return mValues;
    }

    /**
     * Stored as given, not copied, so changing the caller's array changes this picture.
     */
    public void setValues(float[] values) {
        mValues = values;
    }

    public int getFilterStyle() {
        return mFilterStyle;
    }

    public void setFilterStyle(int filterStyle) {
        mFilterStyle = filterStyle;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
