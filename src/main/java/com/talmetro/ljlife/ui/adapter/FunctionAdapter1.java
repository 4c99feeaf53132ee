/*
 * Adapts a list of property functions to grid cells showing each one's name and its icon loaded by
 * Glide. Cells are recycled through a Holder kept in the view tag. getItem returns the bean so the
 * grid's click listener can act on it.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;

import java.util.ArrayList;

/**
 * The function grid of the community page: icon and name of each property function. Clicks are
 * handled by the grid's OnItemClickListener, which reads the bean from getItem.
 */
public class FunctionAdapter1 extends BaseAdapter {
    private ArrayList<PropertyFunctionItemBean> data;
    private Context mContext;

    public FunctionAdapter1(Context c, ArrayList<PropertyFunctionItemBean> list) {
        mContext = c;
        data = list;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public PropertyFunctionItemBean getItem(int position) {
        // Has no null check; the grid only asks for positions below getCount, so it is not reached
        // with null data.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the child views only for new cells; recycled cells reuse the
        // Holder from their tag.
        if (convertView == null) {
            convertView = UIUtil.inflate(mContext, R.layout.item_function, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.f_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.f_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PropertyFunctionItemBean bean = data.get(position);
        holder.tvName.setText(bean.functionName);
        // Glide starts a fresh load for each bind. The icon of a recycled cell is replaced by the
        // new bean's image rather than left over from the old one.
        Glide.with(mContext).load(bean.functionImg).into(holder.icon);
        return convertView;
    }

    static class Holder {
        TextView tvName;
        ImageView icon;
    }
}
