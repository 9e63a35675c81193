/*
 * Describes a long picture as a title, time string, cover path, id and an ordered list of
 * LongPicItem entries, plus the ad fields from NativeAdItem. Only the no-arg constructor creates
 * an empty list; the others keep whatever list they receive, so getLongPicItems returns null if
 * null was passed in.
 */
package com.lordavia.longpic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 长图实体
 */

public class LongBean extends NativeAdItem {
    private String mTitle;//标题
    private int id;//id
    /**
     * Held by reference: the constructors and setter keep the caller's list, so changes made
     * through either side are shared.
     */
    private List<LongPicItem> mLongPicItems;//集合
    private String mTime;
    private String mCoverPath;

    public LongBean() {
        mLongPicItems = new ArrayList<>();
    }

    public LongBean(int id, String title, String time, String coverPath, List<LongPicItem> longPicItems) {
        this.id = id;
        mTitle = title;
        mTime = time;
        mLongPicItems = longPicItems;
        mCoverPath = coverPath;
    }

    /**
     * id is not assigned here and stays 0 until setId is called.
     */
    public LongBean(String title, String time, String coverPath, List<LongPicItem> longPicItems) {
        mTitle = title;
        mTime = time;
        mLongPicItems = longPicItems;
        mCoverPath = coverPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<LongPicItem> getLongPicItems() {
        return mLongPicItems;
    }

    public void setLongPicItems(List<LongPicItem> longPicItems) {
        mLongPicItems = longPicItems;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }
}
