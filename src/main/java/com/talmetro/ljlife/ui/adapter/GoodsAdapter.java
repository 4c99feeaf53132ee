/*
 * Feeds a RecyclerView a list of goods plus at most one footer row after them: a loading footer
 * while more data is fetched, or a not-more footer once the end is reached. getItemCount adds the
 * footer row whenever either flag is set, and getItemViewType gives the last row a footer type.
 * onCreateViewHolder picks the layout from that type, and onAttachedToRecyclerView makes footers
 * fill a whole grid row. setLoading and setNotMore send the matching insert, change or remove
 * notice. Taps on a goods row pass its goodsSkuId through a click gate to the GoodsItemListener.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.util.CommonUtils;
import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.GoodsBean;
import com.talmetro.ljlife.util.RegExpTool;

import java.util.ArrayList;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The constructor and both data methods copy elements into this list, so later changes to the
     * caller's list do not reach the adapter.
     */
    public ArrayList<GoodsBean.GoodsInfo> goodsList = new ArrayList<>();
    private Context context;
    /**
     * Both flags may be true at once; there is still one footer row, and getItemViewType shows the
     * loading footer first.
     */
    private boolean isLoading;
    private boolean isNotMore;

    /**
     * The two footer types differ from NORMAL, which is all that the span lookup and
     * onBindViewHolder test for.
     */
    private static final int FOOTER_NOT_MORE = -1;
    private static final int FOOTER_LOADING = 0;
    private static final int NORMAL = 1;

    private GoodsItemListener mListener;

    //适配器构造方法
    public GoodsAdapter(Context context, ArrayList<GoodsBean.GoodsInfo> goodsList){
        this.context = context;
        this.goodsList.addAll(goodsList);
    }

    //添加数据
    public void addData(ArrayList<GoodsBean.GoodsInfo> goodsList){
        // Null or empty input is ignored, and no change notice is sent, so the new rows show only
        // after the caller notifies the adapter.
        if (goodsList != null && !goodsList.isEmpty()){
            this.goodsList.addAll(goodsList);
        }
    }

    //刷新数据
    public void refreshData(ArrayList<GoodsBean.GoodsInfo> goodsList){
        // Null or empty input leaves the old list and display in place, so this method cannot
        // empty the list.
        if (goodsList != null && !goodsList.isEmpty()){
            this.goodsList.clear();
            this.goodsList.addAll(goodsList);
            notifyDataSetChanged();
        }
    }

    public void setItemListener(GoodsItemListener listener) {
        this.mListener = listener;
    }

    //设置loadMore时的Loading状态
    public void setLoading(boolean loading) {
        // Only a real state change notifies. The flag is set before the notice, so
        // getItemCount()-1 is the footer's index after an insert and getItemCount() the index it
        // had before a removal. While the not-more footer stays, the row count is unchanged and
        // only the footer row changes.
        if (isLoading != loading) {
            isLoading = loading;
            if (isNotMore) {
                notifyItemChanged(getItemCount() - 1);
            } else if (isLoading) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    //设置loadMore时，没有更多数据到底了的状态
    public void setNotMore(boolean notMore) {
        // Only a real state change notifies, at the footer's index as in setLoading. While the
        // loading footer stays, the row count is unchanged and only the footer row changes.
        if (isNotMore != notMore) {
            isNotMore = notMore;
            if (isLoading) {
                notifyItemChanged(getItemCount() - 1);
            } else if (isNotMore) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each footer type gets its own layout, and any other type is taken as a goods row.
        if (viewType == FOOTER_NOT_MORE) {
            return new FooterHolder(UIUtil.inflate(context, R.layout.footer_view, parent, false));
        } else if (viewType == FOOTER_LOADING) {
            return new FooterHolder(UIUtil.inflate(context, R.layout.load_more_layout, parent, false));
        } else {
            return new GoodHolder(UIUtil.inflate(context, R.layout.item_goods, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no data, so only goods rows are bound.
        if (getItemViewType(position) == NORMAL) {
            GoodsBean.GoodsInfo bean = goodsList.get(position);
            GoodHolder goodHolder = (GoodHolder) holder;
            String sell_self = context.getResources().getString(R.string.sell_self);
            // The label, a space and the goods name are joined before ToDBC runs; the span below
            // counts on the label keeping its place and length at the start of the result.
            SpannableStringBuilder builder = new SpannableStringBuilder(CommonUtils.ToDBC(sell_self + " " + bean.goodsName));
            //ImageSpan 第一个参数context上下文，第二个参数是值引用的图片资源
            ImageSpan span = new ImageSpan(context, R.drawable.icon_sell_self);
            // The icon drawable replaces the label's characters. With SPAN_INCLUSIVE_EXCLUSIVE,
            // text inserted at the span's start falls inside the span and text at its end does
            // not.
            builder.setSpan(span, 0, sell_self.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            goodHolder.goodName.setText(builder);
            // The price is shown after the fullwidth yen sign, with marketPrice turned into a
            // string and passed through RegExpTool.subZeroAndDot.
            goodHolder.goodPrice.setText(String.format("%s%s", "\uffe5", RegExpTool.subZeroAndDot(String.valueOf(bean.marketPrice))));
            // The %d placeholder needs sumNumber to be an integer type, or String.format throws at
            // bind time.
            goodHolder.sellNum.setText(String.format("%s%d", context.getText(R.string.already_sell), bean.sumNumber));
            Glide.with(context).load(bean.goodsImage).into(goodHolder.goodImg);

            // The tag carries the goodsSkuId for onClick, which casts it back to String; the
            // adapter itself serves as the one click listener for every row.
            goodHolder.itemLy.setTag(bean.goodsSkuId);
            goodHolder.itemLy.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        int count = (goodsList != null) ? goodsList.size() : 0;
        // Example: 10 goods with isLoading true give 11 rows, and index 10 is the footer.
        return (isLoading || isNotMore) ? ++count : count;
    }

    //在GridLayoutManager布局中，对于footer底部尾数据无更多和loadmore为一行两个的情况，都需要让它占满一行
    @Override
    public int getItemViewType(int position) {
        // The conditions are checked in order, so with both flags set the footer row is
        // FOOTER_LOADING.
        return (isLoading && position == getItemCount() - 1) ? FOOTER_LOADING : (isNotMore && position == getItemCount() - 1) ? FOOTER_NOT_MORE : NORMAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; with a span count of 2, footers take both
        // spans and goods rows take one each.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) != NORMAL ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A tap is dropped whenever TimeUtil.isClick() returns false.
        if (!TimeUtil.isClick()) return;
        if (mListener != null) mListener.onClick((String) view.getTag());
    }

    /**
     * Caches the views of one goods row; itemLy receives the tag and click listener.
     */
    class GoodHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLy;
        public ImageView goodImg;
        public TextView goodName;
        public TextView goodPrice;
        public TextView sellNum;
        public GoodHolder(View convertView) {
            super(convertView);
            itemLy = (RelativeLayout) convertView.findViewById(R.id.item_goods);
            goodImg = (ImageView) convertView.findViewById(R.id.img);
            goodName = (TextView) convertView.findViewById(R.id.name);
            goodPrice = (TextView) convertView.findViewById(R.id.price);
            sellNum = (TextView) convertView.findViewById(R.id.sell_num);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Receives the goodsSkuId of the tapped item.
     */
    public interface GoodsItemListener {
        void onClick(String goodsSkuId);
    }

    /**
     * Lets callers check whether a load is under way before they start another one.
     */
    public boolean isLoading(){
        return isLoading;
    }
}
