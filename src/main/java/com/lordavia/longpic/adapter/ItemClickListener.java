package com.lordavia.longpic.adapter;

/**
 * @Description: 1. item 点击的监听器
 * 2. 具体的实现类需要继承此接口
 */
public interface ItemClickListener {

    /**
     * Called with the adapter position stored in the row's tag at bind time and the item bound to
     * that row.
     */
    void onItemClick(int position, Object item);
}
