// Stand-in for com.bigkoo:pickerview's adapter.WheelAdapter (not served by any registry).
package com.bigkoo.pickerview.adapter;

/** The values of one WheelView; items are shown with String.valueOf. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
