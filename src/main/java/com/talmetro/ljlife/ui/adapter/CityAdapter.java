/*
 * Lists cities and shows an initial-letter header above the first city of each letter group. The
 * header is decided by comparing each city's firstSpell with the previous city's, so the list must
 * already be grouped by that field. A tap on a city name reads the row position stored in the
 * view's tag and passes the matching city to the registered RecyclerViewItemListener.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CityBean;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> implements View.OnClickListener {
    private ArrayList<CityBean.City> list;
    private Context context;
    private RecyclerViewItemListener mListener;

    public CityAdapter(Context context, ArrayList<CityBean.City> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemListener(RecyclerViewItemListener listener) {
        mListener = listener;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(UIUtil.inflate(context, R.layout.item_city_body, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        CityBean.City city = list.get(position);
        holder.cityName.setText(city.name);


        // The header is shown only when this city's letter differs from the previous one. For
        // letters A, A, B, headers appear on rows 0 and 2. Row 0 is compared with "", so it gets a
        // header unless its firstSpell is itself empty.
        String currentSpell = city.firstSpell;
        String preSpell;
        if (position > 0) {
            preSpell = list.get(position - 1).firstSpell;
        } else {
            preSpell = "";
        }

        if (TextUtils.equals(currentSpell, preSpell)) {
            holder.spell.setVisibility(View.GONE);
        } else {
            holder.spell.setVisibility(View.VISIBLE);
            holder.spell.setText(currentSpell);
        }

        // The row position is stored as the tag, and onClick reads it back to find the city.
        holder.cityName.setTag(position);
        holder.cityName.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the last bind, so list must still have a city at that
        // index when the tap arrives.
        int index = (int) v.getTag();
        if (mListener != null) {
            mListener.onClick(list.get(index));
        }
    }

    class CityHolder extends RecyclerView.ViewHolder {
        private TextView spell;
        private TextView cityName;

        public CityHolder(View itemView) {
            super(itemView);
            spell = (TextView) itemView.findViewById(R.id.spell);
            cityName = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
