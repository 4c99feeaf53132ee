/*
 * Serves two steps of choosing an address: a city list and, for a chosen city, its community list.
 * The step is chosen by the Type and cityId that newInstance puts into the arguments.
 * onActivityCreated reads the arguments, sets up the title bar and RecyclerView, then sets the
 * title and starts the matching request. A tap on a row sends the picked item to
 * BindHouseFragment's handler, tagged TYPE_CITY or TYPE_COMMUNITY. It then pushes the next screen
 * onto the back stack: a community CityListFragment after a city, or HouseListFragment after a
 * community. The back button pops one back-stack entry.
 */
package com.talmetro.ljlife.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CityBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;
import com.talmetro.ljlife.ui.adapter.CityAdapter;
import com.talmetro.ljlife.ui.view.DividerGridItemDecoration;

/**
 * 城市列表
 */
public class CityListFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * CITY lists all cities; COMMUNITY lists the communities of the cityId argument.
     */
    public enum Type {CITY, COMMUNITY}

    private RecyclerView mRecyclerView;

    private CityAdapter mAdapter;

    private TextView tvTitle;

    public static CityListFragment newInstance(Type type, String cityId)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        // cityId is only used for COMMUNITY, so it may be null for CITY.
        bundle.putString("cityId", cityId);
        CityListFragment fragment = new CityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        createView(inflater, container, savedInstanceState, R.layout.layout_recyclerview_list);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Expects the bundle built by newInstance; it is used without a null check.
        final Type type = (Type) bundle.getSerializable("type");
        String cityId = bundle.getString("cityId");

        //初始化标题
        initTitle();
        //初始化控件
        initView();

        // initTitle must run before this branch because it assigns tvTitle, which both branches
        // set.
        if (type == Type.CITY)
        {
            tvTitle.setText(R.string.choose_city);
            //请求城市列表
            requestCityList();
        }
        else
        {
            tvTitle.setText(R.string.choose_community1);
            //请求小区列表
            requestCommunityList(cityId);
        }
    }

    private void initTitle()
    {
        TextView tvLeft = (TextView) mFragmentView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) mFragmentView.findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);
        tvTitle = (TextView) mFragmentView.findViewById(R.id.tv_center);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvLeft.setOnClickListener(this);
    }

    private void initView()
    {
        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.recyclerList);
        // A vertical linear list, with dividers drawn by DividerGridItemDecoration.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
    }

    private void requestCityList()
    {
        HttpApi.requestCityList(new IResponseCallback<CityBean>()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish(CityBean bean)
            {
                // A null body or a false boolStatus leaves the list without an adapter and shows
                // no message.
                if (bean == null || !bean.boolStatus) return;

                // Each successful response builds a fresh adapter over bean.cityList.
                mAdapter = new CityAdapter(getActivity(), bean.cityList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setItemListener(new RecyclerViewItemListener<CityBean.City>()
                {
                    @Override
                    public void onClick(CityBean.City city)
                    {
                        // The choice is handed to BindHouseFragment through its static handler, so
                        // no reference to that fragment is needed here.
                        BindHouseFragment.CityHandler cityHandler = BindHouseFragment.getHandler();
                        // obtainMessage takes a pooled Message already targeted at this handler.
                        Message msg = cityHandler.obtainMessage();
                        msg.what = BindHouseFragment.TYPE_CITY;
                        msg.obj = city;
                        cityHandler.sendMessage(msg);

                        //点击城市item需要请求小区列表界面
                        CityListFragment fragment = CityListFragment.newInstance(Type.COMMUNITY, city.id);
                        // The next list is added on top of this one and put on the back stack, so
                        // pressing back returns here.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                });

            }

            // Request failures leave the list as it was.
            @Override
            public void onError(Exception e)
            {

            }
        });
    }

    private void requestCommunityList(String cityId)
    {
        HttpApi.requestCommunityByCity(cityId, new IResponseCallback<CityBean>()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish(CityBean bean)
            {
                // Same guard as the city list: nothing is shown for a null or unsuccessful
                // response.
                if (bean == null || !bean.boolStatus) return;

                mAdapter = new CityAdapter(getActivity(), bean.cityList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setItemListener(new RecyclerViewItemListener<CityBean.City>()
                {
                    @Override
                    public void onClick(CityBean.City community)
                    {
                        BindHouseFragment.CityHandler cityHandler = BindHouseFragment.getHandler();
                        Message msg = cityHandler.obtainMessage();
                        msg.what = BindHouseFragment.TYPE_COMMUNITY;
                        msg.obj = community;
                        cityHandler.sendMessage(msg);

                        //点击小区列表item需要请求房产列表界面
                        HouseListFragment fragment = HouseListFragment.newInstance(community.id, community.name);
                        // HouseListFragment goes into the same container and back stack, built
                        // from the community's id and name.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                });
            }

            @Override
            public void onError(Exception e)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_left:
                // Removes the most recent back-stack transaction; from a community list this
                // reveals the city list beneath it.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
