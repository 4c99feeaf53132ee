/*
 * Shows one carousel image and opens a web page when it is tapped. createView makes a full-size
 * ImageView and keeps it in a field, and UpdateUI loads the page's image URL into that view,
 * center-cropped, and sets its click handler. A tap first logs an analytics event chosen by the
 * config's blockLocation, then opens the searchOne, searchTwo or searchThree value for pages 0 to
 * 2 through the hosting BaseActivity.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.bean.ServiceConfigItemBean;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.util.UrlUtil;

/**
 * banner
 *
 */
public class LocalImageHolderView implements CBPageAdapter.Holder<String> {
    private ImageView imageView;
    /**
     * Must be a BaseActivity, since setWebIntent casts it to open the page.
     */
    private Context mContext;
    private ServiceConfigItemBean mServiceConfigItemBean;

    public LocalImageHolderView(Context context,ServiceConfigItemBean serviceConfigItemBean) {
        super();
        mContext = context;
        mServiceConfigItemBean = serviceConfigItemBean;
    }

    @Override
    public View createView(Context context) {
        // Kept in a field because UpdateUI draws into the view this holder created most recently.
        imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, String data) {
        Glide.with(context).load(data).asBitmap().centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when TimeUtil.isClick() returns false; pages past the third log
                // the event but open nothing.
                if (TimeUtil.isClick()) {
                    blockLocationEvent(mServiceConfigItemBean.blockLocation);
                    if (position == 0) {
                        setWebIntent(mServiceConfigItemBean, mServiceConfigItemBean.searchOne);
                    } else if (position == 1) {
                        setWebIntent(mServiceConfigItemBean, mServiceConfigItemBean.searchTwo);
                    } else if (position == 2) {
                        setWebIntent(mServiceConfigItemBean, mServiceConfigItemBean.searchThree);
                    }
                }
            }
        });
    }

    /**
     * 设置跳转
     */
    private void setWebIntent(ServiceConfigItemBean serviceConfigItemBean,String businessUrl){
        String businessType =  serviceConfigItemBean.businessType;
        // For external items the stored value is used as the full URL; otherwise it becomes the
        // informationNumber value on the information URL, after businessType. Example:
        // businessType "news" and value "12" give UrlUtil.INFORMATION +
        // "news&informationNumber=12".
        if ("external".equals(businessType)){
            ((BaseActivity) mContext).setIntentWebViewActivity(false, false, businessUrl);
        }else{
            ((BaseActivity) mContext).setIntentWebViewActivity(false, false, UrlUtil.INFORMATION + serviceConfigItemBean.businessType + "&informationNumber=" + businessUrl);
        }
    }

    /**
     * 添加事件统计点
     */
    private void blockLocationEvent(String blockLocation){
        // Only "1", "2" and "3" map to an event; an empty or any other value logs nothing.
        if (!TextUtils.isEmpty(blockLocation)){
            if ("1".equals(blockLocation)){
                LeAnalytics.onEvent(mContext, "event_click_templet1");
            }else if("2".equals(blockLocation)){
                LeAnalytics.onEvent(mContext, "event_click_templet2");
            }else if ("3".equals(blockLocation)){
                LeAnalytics.onEvent(mContext, "event_click_templet3");
            }
        }
    }
}
