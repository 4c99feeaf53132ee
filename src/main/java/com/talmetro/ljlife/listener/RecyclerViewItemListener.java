/*
 * Generic callback; B is the item type passed back on click.
 */
package com.talmetro.ljlife.listener;

/**
 * 列表子项点击事件监听接口
 * */
public interface RecyclerViewItemListener<B> {
    void onClick(B itemData);
}
