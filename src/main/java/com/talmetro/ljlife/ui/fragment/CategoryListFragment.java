/*
 * Shows a grid of topic types fetched from the server for the type given to newInstance and hands
 * the picked one to a target fragment. The type string travels through the fragment arguments and
 * is read in init once the activity exists. Every time the fragment is shown again,
 * requestTypeList rebuilds the adapter and passes it the last selection. A tap stores the chosen
 * TypeBean.Type, marks it in the adapter, logs an analytics event and, through setResult, delivers
 * it to the target fragment with TopicCreateFragment.REQUEST_TYPE before hiding itself. The back
 * button hides the fragment without a result.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TypeBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.adapter.CategoryAdapter;

/**
 * 分类列表界面
 */
public class CategoryListFragment extends BaseFragment implements View.OnClickListener
{

    private static final int ITEM_COLUMN = 3;

    private RecyclerView mRecyclerView;

    private GridView gridView;

    private String type; //类型

    /**
     * Kept across hide and show, because the fragment is hidden rather than removed; each new
     * adapter receives it.
     */
    private TypeBean.Type currentBean; //当前选中项

    public static CategoryListFragment newInstance(String type)
    {

        Bundle bundle = new Bundle();
        // The "type" key is read back in init.
        bundle.putString("type", type);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        createView(inflater, container, savedInstanceState, R.layout.fragment_category_list);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init(mFragmentView);
    }

    private void init(View view)
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Without arguments, type stays null and is passed to the request as is.
            this.type = bundle.getString("type");
        }
        initTitle(view);
        initView(view);
    }

    private void initTitle(View view)
    {
        TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_center);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvRight.setVisibility(View.GONE);
        tvTitle.setText(R.string.topic_type);
        tvLeft.setOnClickListener(this);
    }

    private void initView(View view)
    {
      gridView = (GridView)view.findViewById(R.id.grid_category);
      // First load; later loads come from onHiddenChanged.
      requestTypeList();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hide and show do not rerun onCreateView or onActivityCreated, so the list is fetched
        // again here whenever the fragment becomes visible.
        if (!hidden)
            requestTypeList();
    }

    private void requestTypeList()
    {
        HttpApi.requestType(type, new IResponseCallback<TypeBean>()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish(TypeBean typeBean)
            {
                // Each load creates a new adapter and click listener over typeBean.datas,
                // replacing the previous ones.
                final CategoryAdapter adapter = new CategoryAdapter(getActivity(), typeBean.datas, currentBean);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        currentBean = (TypeBean.Type)adapter.getItem(position);
                        adapter.setSelectItem(currentBean.id);
                        LeAnalytics.onEvent(getActivity(), "event_click_type_item");
                        setResult();
                    }
                });
            }

            @Override
            public void onError(Exception e)
            {
                ((BaseActivity)getActivity()).netErrorDialog(e);
            }
        });
    }

    private void setResult(){

        // Needs a target fragment set with setTargetFragment and a current selection; otherwise a
        // tap only updates the adapter's selection.
        if(getTargetFragment() !=null && currentBean !=null)
        {
            Intent intent=new Intent();
            intent.putExtra("type",currentBean);
            // The result is delivered by a direct call on the target, so it runs synchronously
            // before this fragment hides.
            getTargetFragment().onActivityResult(TopicCreateFragment.REQUEST_TYPE,BaseActivity.RESULT_OK,intent);
            // commitAllowingStateLoss lets the hide commit even after the activity's state is
            // saved, at the cost of that change being lost on restore.
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_left:
                getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
                break;
        }
    }
}
