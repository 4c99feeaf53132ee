/*
 * Binds property function entries to grid or list cells, showing each entry's name and loading its
 * icon from functionUrl with Glide. Items are shown in list order, and a null list yields no
 * items.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;

import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionHolder> {
    private ArrayList<PropertyFunctionItemBean> data;
    private Context mContext;

    public FunctionAdapter(Context c, ArrayList<PropertyFunctionItemBean> list) {
        mContext = c;
        data = list;
    }

    @Override
    public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FunctionHolder(UIUtil.inflate(mContext, R.layout.item_function, parent, false));
    }

    @Override
    public void onBindViewHolder(FunctionHolder holder, int position) {
        // Position maps directly to the list index, because there is no header row.
        PropertyFunctionItemBean bean = data.get(position);
        holder.tvName.setText(bean.functionName);
        // The icon is fetched from a URL with no placeholder, so a recycled cell may show its
        // previous icon until the new one loads.
        Glide.with(mContext).load(bean.functionUrl).into(holder.icon);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return data != null ? data.size() : 0;
    }

    class FunctionHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView icon;
        private LinearLayout item;

        public FunctionHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.f_name);
            icon = (ImageView) itemView.findViewById(R.id.f_icon);
            item = (LinearLayout) itemView.findViewById(R.id.f_item);
        }
    }
}
