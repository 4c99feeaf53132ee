/*
 * Backs a list of category tags whose highlighted entry is tracked by id rather than by position;
 * setSelectItem changes that id and redraws the list.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TypeBean;

import java.util.ArrayList;

/**
 * List adapter for category tags. The entry whose id equals selectId is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {
    private ArrayList<TypeBean.Type> datas;
    private Context context;
    /**
     * Id of the highlighted tag. When it is null or empty, nothing is highlighted.
     */
    private String selectId;

    /**
     * A null bean starts the list with no selection.
     */
    public CategoryAdapter(Context c, ArrayList<TypeBean.Type> list, TypeBean.Type bean) {
        this.context = c;
        this.datas = list;
        if (bean != null) {
            selectId = bean.id;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as empty, although getItem and getView still index datas directly.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(String selectId) {
        // notifyDataSetChanged makes every visible row re-run getView, which moves the highlight.
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so getView must set both colour and background on every call
        // to clear a previous highlight.
        if (convertView == null) {
            convertView = UIUtil.inflate(context, R.layout.item_category, parent, false);
        }
        TypeBean.Type type = datas.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(type.tagName);

        // Matching by id keeps the highlight on the same tag even if the list order changes. Rows
        // that do not match get a fixed grey text colour and the plain selector.
        if (!TextUtils.isEmpty(selectId) && selectId.equals(type.id)) {
            tv.setTextColor(context.getResources().getColor(R.color.red_button_normal));
            tv.setBackgroundResource(R.drawable.selector_category_item1);
        } else {
            tv.setTextColor(Color.parseColor("#9294a5"));
            tv.setBackgroundResource(R.drawable.selector_category_item);
        }

        return convertView;
    }
}
