/*
 * Template record holding an id and two layout ids, plus the ad fields inherited from
 * NativeAdItem.
 */
package com.lordavia.longpic.entity;

/**
 * 模版实体
 */

public class Model extends NativeAdItem {
    private int mId;//ID
    private int mTemplateLayoutId;//模板LayoutId
    private int mItemLayoutId;//模板的集合LayoutId

    public Model() {
    }

    /**
     * Only the id is set; both layout ids stay 0 until their setters run.
     */
    public Model(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getTemplateLayoutId() {
        return mTemplateLayoutId;
    }

    public void setTemplateLayoutId(int templateLayoutId) {
        mTemplateLayoutId = templateLayoutId;
    }

    public int getItemLayoutId() {
        return mItemLayoutId;
    }

    public void setItemLayoutId(int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }
}
