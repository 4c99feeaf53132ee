// Stand-in for com.bigkoo:pickerview's listener.OnItemSelectedListener (not served by any registry).
package com.bigkoo.pickerview.listener;

/** Called when a WheelView comes to rest on a different item. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
