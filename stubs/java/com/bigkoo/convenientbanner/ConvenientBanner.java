// Stand-in for com.bigkoo:convenientbanner's ConvenientBanner (not served by any registry): pages on a support
// ViewPager, turned on a timer, with a row of indicator dots.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final PagerView viewPager;
    private final LinearLayout indicator;
    private List<T> datas = new ArrayList<>();
    private int[] indicatorIds;
    private View swipeLayout;
    private long turningTime;
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (datas != null && datas.size() > 1) {
                // From the last page this jumps back to the first; the library's banner loops by
                // default, so its turning keeps moving forward.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new PagerView(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // No pull-to-refresh while the banner is being dragged.
                if (swipeLayout != null) swipeLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.datas = datas;
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        buildIndicator();
        return this;
    }

    /** pageIndicatorId: {dot, focused dot}; swipeLayout is disabled while the pages are dragged. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId, View swipeLayout) {
        this.indicatorIds = pageIndicatorId;
        this.swipeLayout = swipeLayout;
        buildIndicator();
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public void setManualPageable(boolean manualPageable) {
        viewPager.pageable = manualPageable;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        closeTurn();
        turning = true;
        turningTime = autoTurningTime;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void closeTurn() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Turning pauses while a finger is on the banner.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null || datas == null) return;
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, 0, pad, 0);
            indicator.addView(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    /** ViewPager that can refuse swipes and, when not given an exact height, is as tall as its tallest page. */
    private static class PagerView extends ViewPager {
        boolean pageable = true;

        PagerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return pageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pageable && super.onTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); // also adds the pages
            // The library's banner sits on a plain ViewPager, which does not size itself to its
            // pages; here a banner without an exact height takes its tallest page's height.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }
}
