/*
 * Shows a titled screen with a back button above a vertical list backed by TopicPubAddressAdapter,
 * separated by inset dividers. onCreateView inflates the layout into mFragmentView, and
 * onActivityCreated then looks up the views and wires the list and the click listener. Tapping the
 * left title view pops the fragment back stack.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.adapter.TopicPubAddressAdapter;
import com.talmetro.ljlife.ui.view.HorizontalDividerItemDecoration;

public class TopicPubAddressFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mRv;
    private LinearLayoutManager mLayoutManager;
    private TopicPubAddressAdapter mTopicPubAddressAdapter;
    private TextView mTvLeft;
    private TextView mTvCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = createView(inflater, container, savedInstanceState, R.layout.fragment_topic_address);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRv = (RecyclerView) mFragmentView.findViewById(R.id.rv_topic_address);
        mTvLeft = (TextView) mFragmentView.findViewById(R.id.tv_left);
        // The left title view shows the back icon as its background.
        mTvLeft.setBackgroundResource(R.drawable.back_icon);
        mTvCenter = (TextView) mFragmentView.findViewById(R.id.tv_center);
        mTvCenter.setText(getResources().getString(R.string.location_topic_address_titile));
        // Dividers use the gray_line color, dip_0_1 thickness and a dip_16 inset on both sides.
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(UIUtil.getResourceColor(getActivity(), R.color.gray_line))
                .size(UIUtil.getResourceDimen(getActivity(), R.dimen.dip_0_1))
                .margin(UIUtil.getResourceDimen(getActivity(), R.dimen.dip_16), UIUtil.getResourceDimen(getActivity(), R.dimen.dip_16))
                .build());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRv.setLayoutManager(mLayoutManager);
        // Only the activity is passed in, so the list content comes from the adapter itself.
        mTopicPubAddressAdapter = new TopicPubAddressAdapter(getActivity());
        mRv.setAdapter(mTopicPubAddressAdapter);
        mTvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // mTvLeft is the only view registered with this listener, so every click here pops the
        // back stack.
        getFragmentManager().popBackStack();
    }
}
