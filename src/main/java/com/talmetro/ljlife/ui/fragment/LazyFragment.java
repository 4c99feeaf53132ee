package com.talmetro.ljlife.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of pager fragments that load their content only once the page is shown. isVisible follows
 * the pager's visibility hint; onLazyLoad is called each time the page becomes visible and
 * subclasses also call it when their view is ready.
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onLazyLoad();
        }
    }

    public abstract void onLazyLoad();
}
