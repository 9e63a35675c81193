/*
 * One entry of a long picture: its position, a type code, two layout ids, and the lists of Text
 * and Pic it carries. Both lists start empty and non-null, but their setters can replace them with
 * any list, null included.
 */
package com.lordavia.longpic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个集合的item实体
 */

public class LongPicItem {
    private int mPosition;//位置
    private int mType;//当前的类型
    private List<Text> mTexts = new ArrayList<>();//文字的集合
    private List<Pic> mPics = new ArrayList<>();//图片的集合

    private int mLayoutId;//该item的layout
    /**
     * No constructor sets this; it stays 0 until setItemLayoutId is called.
     */
    private int mItemLayoutId;//集合的LayoutId
    /**
     * Leaves position, type and both layout ids at 0, with the two lists empty.
     */
    public LongPicItem() {
    }

    public LongPicItem(int position, int type, int layoutId) {
        mPosition = position;
        mType = type;
        this.mLayoutId = layoutId;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public List<Text> getTexts() {
        return mTexts;
    }

    public void setTexts(List<Text> texts) {
        mTexts = texts;
    }

    public List<Pic> getPics() {
        return mPics;
    }

    public void setPics(List<Pic> pics) {
        mPics = pics;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    public int getItemLayoutId() {
        return mItemLayoutId;
    }

    public void setItemLayoutId(int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }
}
