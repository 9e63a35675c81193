/*
 * Record of a titled set of photo paths with a time string, cover path and id, plus the ad fields
 * inherited from NativeAdItem. The full constructors store the given list itself, so later edits
 * to that list show through getPaths.
 */
package com.lordavia.longpic.entity;

import java.util.List;

public class Cook extends NativeAdItem {
    private int mId;
    private String mTitle;//标题
    private List<String> mPaths;//照片路径集合
    private String mTime;
    private String mCoverPath;

    /**
     * Every field stays at its default here, so getPaths returns null until setPaths is called.
     */
    public Cook() {
    }

    public Cook(int id, String title, String time, String coverPath, List<String> paths) {
        mId = id;
        mTitle = title;
        mPaths = paths;
        mTime = time;
        mCoverPath = coverPath;
    }

    /**
     * mId is not assigned here and stays 0 until setId is called.
     */
    public Cook(String title, String time, String coverPath, List<String> paths) {
        mTitle = title;
        mPaths = paths;
        mTime = time;
        mCoverPath = coverPath;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<String> getPaths() {
        return mPaths;
    }

    public void setPaths(List<String> paths) {
        mPaths = paths;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

}
