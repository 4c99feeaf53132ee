// Stand-in for com.bigkoo:convenientbanner's CBViewHolderCreator (not served by any registry).
package com.bigkoo.convenientbanner;

/** Makes the holder (a CBPageAdapter.Holder) for each banner page. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
