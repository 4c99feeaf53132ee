/*
 * Builds one page for a carousel adapter: createView inflates the property_service layout and
 * fills its GridsLayout with one cell per function item from the list given to the constructor,
 * each cell showing an icon and a title. A tap on a cell passes that item's functionUrl to the
 * OnClickListener set through setOnClick. The click handlers call that listener without a null
 * check, so setOnClick must be called before any cell is tapped. UpdateUI does nothing, so a
 * page's content is fixed once its view is created.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;

import java.util.List;

/**
 * 首页物业banner
 *
 */

public class BannerViewHolder implements CBPageAdapter.Holder<View> {
    /**
     * Held as passed in and read again each time createView builds a page; a null or empty list
     * yields the layout with an empty grid.
     */
    private List<PropertyFunctionItemBean> mFunctionList;
    /**
     * 事件监听
     */
    private OnClickListener mOnClickListener;
    public BannerViewHolder(List<PropertyFunctionItemBean> functionList) {
        super();
        mFunctionList = functionList;

    }

    @Override
    public View createView(final Context context) {
        // Inflated with no parent view, so the layout's root is returned on its own at the end.
        View propertyServiceView = UIUtil.inflate(context, R.layout.property_service, null);
        GridsLayout functionGrid = (GridsLayout)propertyServiceView. findViewById(R.id.lyt_build);
        if (mFunctionList!=null&&mFunctionList.size()>0){
            // With more than eight items, an item without an icon shows the key icon in the first
            // eight cells and the launcher icon after them. Every cell opens its item's function URL.
            if (mFunctionList.size()>8){
                for (int i = 0; i < mFunctionList.size(); i++) {
                    String imgIcon = mFunctionList.get(i).functionImg;
                    // Declared final so the anonymous click handler can capture it; each
                    // iteration's handler keeps the URL of its own item rather than a later one.
                    final String functionUrl = mFunctionList.get(i).functionUrl;
                    View view = UIUtil.inflate(context, R.layout.property_service_item, null);
                    ImageView img = (ImageView) view.findViewById(R.id.img_item);
                    if (!TextUtils.isEmpty(imgIcon)){
                        Glide.with(context).load(imgIcon).into(img);
                    }else if (i < 8){
                        img.setImageResource(R.drawable.icon_key);
                    }else{
                        Glide.with(context).load(R.drawable.ic_launcher).into(img);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.tv_item_title);
                    String functionTV = mFunctionList.get(i).functionName;
                    textView.setText(functionTV);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each cell is a quarter of the screen width less 10 px; on a 1080 px wide
                    // screen that is 1080 / 4 - 10 = 260 px.
                    params.width = UIUtil.getScreenWidth(context) / 4 - 10;
                    functionGrid.addView(view,params);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnClickListener.onFunctionClick(functionUrl);
                        }
                    });
                }
            }else{
                // Eight items or fewer: no fallback icon is set when functionImg is empty, so the
                // item layout's own image stays, and the title is set only when functionName is
                // non-empty.
                for (int i = 0; i < mFunctionList.size(); i++) {
                    String functionIcon = mFunctionList.get(i).functionImg;
                    String functionTV = mFunctionList.get(i).functionName;
                    final String functionUrl = mFunctionList.get(i).functionUrl;
                    View view = UIUtil.inflate(context, R.layout.property_service_item, null);
                    ImageView img = (ImageView) view.findViewById(R.id.img_item);
                    TextView tv = (TextView) view.findViewById(R.id.tv_item_title);
                    if (!TextUtils.isEmpty(functionIcon)){
                        Glide.with(context).load(functionIcon).into(img);
                    }
                    if (!TextUtils.isEmpty(functionTV)){
                        tv.setText(functionTV);
                    }
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.width = UIUtil.getScreenWidth(context) / 4 - 10;
                    functionGrid.addView(view,params);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          mOnClickListener.onFunctionClick(functionUrl);
                        }
                    });
                }
            }
        }
        return propertyServiceView;
    }

    /**
     * Left empty because all content is built in createView; rebinding a page changes nothing.
     */
    @Override
    public void UpdateUI(Context context, int position, View data) {

    }

    /**
     * Receives the functionUrl of the tapped cell exactly as stored on its item, which may be null
     * or empty.
     */
    public interface  OnClickListener{
        void onFunctionClick(String functionUrl);
    }

    public void setOnClick(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
}
