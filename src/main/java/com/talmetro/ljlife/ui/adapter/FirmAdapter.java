/*
 * Builds a grid with a header at position 0, holding five order shortcuts, followed by one cell
 * per firm. Firm rows map to firmList at index position - 1, which is why getItemCount adds one.
 * When the RecyclerView uses a GridLayoutManager, the span lookup makes the header fill the full
 * width while each firm takes one span. Both kinds of tap go to one OnItemClick: header taps
 * report index -1 with the tapped view, and firm taps report the firm's index with a null view.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.MyFirmInfo;

import java.util.ArrayList;

public class FirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private ArrayList<MyFirmInfo> firmList;
    private Context mContext;
    private OnItemClick mOnItemClick;

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_BODY = 2;

    public FirmAdapter(Context context, ArrayList<MyFirmInfo> list) {
        this.mContext = context;
        this.firmList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header view type gets the order-shortcut layout, and every other type gets a firm cell.
        return viewType == TYPE_HEADER ? new HeaderHolder(UIUtil.inflate(mContext, R.layout.layout_myfragment_head, parent, false))
                : new FirmHolder(UIUtil.inflate(mContext, R.layout.item_firm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // All five shortcuts share this adapter as their listener, so onClick tells them apart
            // only by the view it is passed.
            headerHolder.rlAllOrder.setOnClickListener(this);
            headerHolder.rlPay.setOnClickListener(this);
            headerHolder.rlSend.setOnClickListener(this);
            headerHolder.rlReceive.setOnClickListener(this);
            headerHolder.rlJudge.setOnClickListener(this);
        } else if (holder instanceof FirmHolder) {
            FirmHolder firmHolder = (FirmHolder)holder;
            // The header occupies position 0, so the firm list is offset by one.
            MyFirmInfo info = firmList.get(position -1);
            firmHolder.tvItem.setText(info.getFirmName());
            // getFirmIcon supplies a drawable resource id. Bounds are set by hand because
            // setCompoundDrawables draws nothing without them.
            Drawable d = ContextCompat.getDrawable(mContext, info.getFirmIcon());
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            // Padding between icon and text is 12 pixels, not dp, since this setter takes pixels.
            firmHolder.tvItem.setCompoundDrawablePadding(12);
            // The icon sits above the firm name.
            firmHolder.tvItem.setCompoundDrawables(null, d, null, null);

            firmHolder.tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClick != null) {
                        // Reports the firm's index in firmList, with no view.
                        mOnItemClick.OnItemClickListener(position - 1, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        //根据position的位置的不同，设置不同的viewtype，进而区分表头和条目
        return position == 0 ? TYPE_HEADER : TYPE_BODY;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With other layout managers no span lookup is installed, and the header is laid out like
        // any other item.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //当viewtype不等于1时候，占据的份额为1，否则为spanCount
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        // A null firm list still yields 1, so the header is always shown.
        return firmList != null ? firmList.size() + 1 : 1;
    }

    @Override
    public void onClick(View v) {
       //表头部分点击处理
       if (mOnItemClick != null) {
           // Index -1 marks a header tap. The passed view identifies which shortcut was pressed.
           mOnItemClick.OnItemClickListener(-1, v);
        }
    }

    public interface OnItemClick {
        /**
         * index is the firm's list position, or -1 for a header shortcut. view is null for firm
         * taps.
         */
        void OnItemClickListener(int index, View view);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlAllOrder;
        private RelativeLayout rlPay;
        private RelativeLayout rlSend;
        private RelativeLayout rlReceive;
        private RelativeLayout rlJudge;

        public HeaderHolder(View itemView) {
            super(itemView);
            rlAllOrder = (RelativeLayout) itemView.findViewById(R.id.rl_order);
            rlPay = (RelativeLayout) itemView.findViewById(R.id.rl_pay);
            rlSend = (RelativeLayout) itemView.findViewById(R.id.rl_send);
            rlReceive = (RelativeLayout) itemView.findViewById(R.id.rl_receive);
            rlJudge = (RelativeLayout) itemView.findViewById(R.id.rl_judge);
        }
    }

    class FirmHolder extends RecyclerView.ViewHolder {
        private TextView tvItem;
        public FirmHolder(View view) {
            super(view);
            tvItem = (TextView)view.findViewById(R.id.firm);
        }
    }
}
