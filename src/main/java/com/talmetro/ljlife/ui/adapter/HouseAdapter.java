/*
 * Lists a user's houses and adds one last row with a button that starts BindHouseActivity for a
 * result. selectIndex records the chosen row, with -1 meaning none. While nothing is chosen,
 * binding marks the first bound row whose releFlag is "Y". A tap on another row sets that bean's
 * flag, moves the mark and hands the bean to the listener. Clicks from both row kinds reach a
 * single onClick, which tells them apart by view id.
 */
package com.talmetro.ljlife.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.HouseItemBean;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;
import com.talmetro.ljlife.ui.activity.BindHouseActivity;

import java.util.ArrayList;

public class HouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity activity;
    private RecyclerViewItemListener mListener;
    /**
     * The position of the row showing the select mark; -1 means no row is chosen yet.
     */
    private int selectIndex;
    private ArrayList<HouseItemBean> houseList;

    public HouseAdapter(Activity ac, ArrayList<HouseItemBean> houseList){
        activity = ac;
        this.houseList = new ArrayList<HouseItemBean>();
        this.houseList.addAll(houseList);
        selectIndex = -1;
    }

    public void refreshData(ArrayList<HouseItemBean> houseList){
        // Null or empty input is ignored; otherwise the selection is reset so that the new list's
        // flagged house can be picked again during binding.
        if (houseList != null && !houseList.isEmpty()){
            selectIndex = -1;
            this.houseList.clear();
            this.houseList.addAll(houseList);
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(RecyclerViewItemListener listener) {
        mListener = listener;
    }

    public void setHouseList(ArrayList<HouseItemBean> houseList){
        // Appends without a change notice, so the rows show after the next notify.
        this.houseList.addAll(houseList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the button row returned by getItemViewType for the last position.
        if (viewType ==  1){
            return new ButtonHolder(UIUtil.inflate(activity, R.layout.layout_red_button, parent, false));
        } else {
            return new HouseHolder(UIUtil.inflate(activity, R.layout.item_houseid, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the button, so an empty list still shows the button.
        return (houseList != null)? houseList.size() + 1 : 1;
    }


    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HouseHolder){
            HouseItemBean bean = houseList.get(position);
            HouseHolder houseHolder = (HouseHolder)holder;
            houseHolder.houseName.setText(String.format("%s%s%s%s%s", bean.city, bean.communityName, bean.buildingNo, bean.cellNo, bean.roomNo));
            // Example: with selectIndex -1 and flags N, Y, Y at rows 0 to 2, row 0 is unmarked,
            // row 1 sets selectIndex to 1 and shows the mark, and row 2 stays unmarked because
            // selectIndex is no longer -1 and differs from 2.
            if (selectIndex <= -1 || selectIndex == position){
                if (TextUtils.equals(bean.releFlag, "Y")) {
                    selectIndex = position;
                    houseHolder.selectStatus.setVisibility(View.VISIBLE);
                } else {
                    houseHolder.selectStatus.setVisibility(View.GONE);
                }
            } else { // 当前item不是选中状态
                houseHolder.selectStatus.setVisibility(View.GONE);
            }

            // onClick reads this position back to find the tapped bean.
            houseHolder.rlItem.setTag(position);
            houseHolder.rlItem.setOnClickListener(this);
        } else {
            ButtonHolder buttonHolder = (ButtonHolder) holder;
            buttonHolder.btSubmit.setText(R.string.add_relate_house);
            buttonHolder.btSubmit.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (!TimeUtil.isClick()) return;
        switch (v.getId()){
            case R.id.save:
                Intent intent = new Intent(activity, BindHouseActivity.class);
                // Request code 1 is what the hosting activity receives with the result.
                activity.startActivityForResult(intent, 1);
                break;
            case R.id.rl_item:
                int index = (int) v.getTag();
                // A tap on the row already chosen, or one with no listener set, changes nothing.
                if (mListener != null && index != selectIndex){
                    // The previous bean keeps its releFlag; the mark still moves, because binding
                    // shows it only where the position equals selectIndex and the flag is "Y", and
                    // the new bean's flag is set just below.
                    selectIndex = index;
                    HouseItemBean bean = houseList.get(index);
                    bean.setReleFlag("Y");
                    notifyDataSetChanged();
                    mListener.onClick(bean);
                }
                break;
            default:
                break;
        }
    }

    public class HouseHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlItem;
        private TextView houseName;
        private ImageView selectStatus;
        public HouseHolder(View convertView) {
            super(convertView);
            rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            houseName = (TextView) convertView.findViewById(R.id.house_name);
            selectStatus = (ImageView) convertView.findViewById(R.id.select);
        }
    }

    public class ButtonHolder extends RecyclerView.ViewHolder{
        private Button btSubmit;
        public ButtonHolder(View convertView){
            super(convertView);
            // R.id.save is also the id onClick matches to open BindHouseActivity.
            btSubmit = (Button)this.itemView.findViewById(R.id.save);
        }
    }
}
