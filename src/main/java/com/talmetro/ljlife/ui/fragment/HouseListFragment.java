/*
 * Shows the houses of one community as a paged list, lets the user filter them by a typed keyword,
 * and returns the chosen house to BindHouseFragment. Every load goes through requestHouseId, which
 * fills the shared tempData buffer and hands it to dealData; dealData applies it to the adapter in
 * a way that depends on the Type of request. Searches start from the IME search key, the search
 * icon, or 3000 ms after typing stops, and each resets pageNo to 1. Pull-to-refresh reloads page
 * 1, and scrolling near the end requests the next page. The fields pageNo, inputContent,
 * isSearching and count are shared across all of these paths. initView must run before the first
 * request because dealData uses the adapter and views it creates.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.HouseIdListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.adapter.RelateHouseAdapter;
import com.talmetro.ljlife.ui.view.DividerGridItemDecoration;
import com.talmetro.ljlife.ui.view.FormItemLayout;

import java.util.ArrayList;

/*****************************************************
 * 关联房产
 * 根据小区id获取其下房产列表，可模糊搜索房产名称
 ******************************************************/
public class HouseListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private RelateHouseAdapter adapter;
    /**
     * Only used as the Message.what tag, so that a pending delayed search can be found and removed
     * by that tag.
     */
    private static final int msgId = R.id.cancel;
    private TextView tvTitle;
    private LinearLayout lyNull;
    private LinearLayoutManager mLayoutManager;
    /**
     * Total number of matches reported by the server. The scroll listener compares it with the
     * adapter's item count to decide whether more pages exist. It is updated only when a response
     * carries items, so an empty result keeps the previous total.
     */
    private int count;
    private String communityId;
    /**
     * Holds only the most recent page: each response clears it and refills it before dealData
     * reads it.
     */
    private ArrayList<HouseIdListBean.HouseIdData> tempData;
    private EditText mEditText;
    /**
     * Current keyword. Paging and refresh reuse it so that later pages stay filtered by the same
     * text.
     */
    private String inputContent;
    /**
     * Blocks overlapping searches. It is set when a search starts and cleared by the SEARCH branch
     * of dealData or by onError.
     */
    private boolean isSearching;
    /**
     * One-based page number sent with the next request. Init, search and refresh reset it to 1,
     * and the scroll listener increments it.
     */
    private int pageNo;
    /**
     * Receives the delayed text message. It always records the text and resets pageNo, but it
     * skips the request when another search is still running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pageNo = 1;
            inputContent = (String) msg.obj;
            if (adapter != null && !isSearching) {
                isSearching = true;
                requestHouseId(Type.SEARCH, communityId, inputContent);
            }
        }
    };

    public static HouseListFragment newInstance(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        HouseListFragment fragment = new HouseListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, savedInstanceState, R.layout.fragment_house_list);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initView();
        tempData = new ArrayList<>();
        Bundle bundle = getArguments();
        communityId = bundle.getString("id");
        tvTitle.setText(bundle.getString("name"));
        // With an empty id no request is made, so neither the list nor the empty layout is
        // updated.
        if (!TextUtils.isEmpty(communityId)) {
            pageNo = 1;
            requestHouseId(Type.INIT, communityId, "");
        }
    }

    private void initTitle() {
        TextView tvLeft = (TextView) mFragmentView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) mFragmentView.findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);
        tvTitle = (TextView) mFragmentView.findViewById(R.id.tv_center);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvLeft.setOnClickListener(this);
    }

    private void initView() {
        FormItemLayout mFomItemLayout = (FormItemLayout) mFragmentView.findViewById(R.id.search_view);
        mEditText = mFomItemLayout.getEditText();
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // search only after the input has been idle for a while
                handler.removeMessages(msgId);
                // Each text change cancels the pending message and posts a new one, so a search
                // runs only after 3000 ms of no typing. For example, typing "a" and then "b" one
                // second later gives a single search for "ab" three seconds after the "b".
                Message msg = handler.obtainMessage();
                msg.obj = mEditText.getText().toString();
                msg.what = msgId;
                handler.sendMessageDelayed(msg, 3000);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !isSearching) {
                    isSearching = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    pageNo = 1;
                    inputContent = mEditText.getText().toString();
                    requestHouseId(Type.SEARCH, communityId, inputContent);
                }
                // Returning false lets the default handling of the editor action still run.
                return false;
            }
        });
        ImageView rightImage = mFomItemLayout.getmRightImage();
        rightImage.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dip_12), 0);
        rightImage.setOnClickListener(this);
        ImageView leftImage = mFomItemLayout.getLeftImage();
        leftImage.setOnClickListener(this);
        lyNull = (LinearLayout) mFragmentView.findViewById(R.id.lyt_null);
        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.rv_roomlist);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new RelateHouseAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        adapter.setItemListener(new RecyclerViewItemListener<HouseIdListBean.HouseIdData>() {
            @Override
            public void onClick(HouseIdListBean.HouseIdData data) {
                // The chosen house goes to BindHouseFragment through its static handler with the
                // TYPE_HOUSE tag. The back stack is then popped up to and including the entry
                // named "city".
                BindHouseFragment.CityHandler handler = BindHouseFragment.getHandler();
                Message msg = handler.obtainMessage();
                msg.what = BindHouseFragment.TYPE_HOUSE;
                msg.obj = data;
                handler.sendMessage(msg);
                getActivity().getSupportFragmentManager().popBackStack("city", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        mSwipeLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is loaded only while scrolling down, with no page already loading,
                // and while the server total exceeds the rows shown. For example, count 45 with 40
                // items shown qualifies.
                if (adapter != null && dy > 0 && !adapter.isLoading() && count > adapter.getItemCount()) {
                    int lastPos = mLayoutManager.findLastVisibleItemPosition();
                    // Triggers once the last visible row is within the final two positions. For
                    // example, with 40 items, reaching position 38 loads the next page.
                    if (lastPos >= (adapter.getItemCount() - 2)) {
                        // The refresh spinner is turned off so that it does not run alongside the
                        // paging load.
                        mSwipeLayout.setRefreshing(false);
                        adapter.setLoading(true);
                        pageNo++;
                        requestHouseId(Type.MORE, communityId, inputContent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same search as the IME action, but the keyboard stays open.
            case R.id.left_drawable:
                if (!isSearching) {
                    isSearching = true;
                    pageNo = 1;
                    inputContent = mEditText.getText().toString();
                    requestHouseId(Type.SEARCH, communityId, inputContent);
                }
                break;
            case R.id.tv_left:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                // Any other registered view, such as the right image, only clears the stored
                // keyword. The text field and the list are left as they are.
                inputContent = "";
                break;
        }
    }

    private void requestHouseId(final Type type, String id, String address) {
        // Pages hold 20 items. The keyword is sent as the address parameter.
        HttpApi.requestHouseListById(id, pageNo, 20, address, new IResponseCallback<HouseIdListBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(HouseIdListBean bean) {
                // The buffer is cleared first, so a failed status or an empty list reaches
                // dealData as an empty buffer.
                tempData.clear();
                if (bean != null && bean.boolStatus && !bean.houseIdList.isEmpty()) {
                    count = bean.totall;
                    tempData.addAll(bean.houseIdList);
                }
                dealData(type);
            }

            @Override
            public void onError(Exception e) {
                // Resets the spinner, the loading flag and the search flag so that later
                // refreshes, scrolls and searches are not blocked.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                isSearching = false;
            }
        });
    }

    /**
     * Applies tempData to the views according to which kind of request produced it.
     */
    private void dealData(Type type) {
        switch (type) {
            case INIT:
                // An initial load with no results hides the list and shows the empty layout.
                if (tempData.isEmpty()) {
                    mSwipeLayout.setVisibility(View.GONE);
                    lyNull.setVisibility(View.VISIBLE);
                } else {
                    if (lyNull.getVisibility() == View.VISIBLE) {
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        lyNull.setVisibility(View.GONE);
                    }
                    adapter.addHouseIdData(tempData);
                    // The insert range starts after the rows that were already there. For example,
                    // 0 existing rows plus 20 new ones gives a range starting at 0 with a count of
                    // 20.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - tempData.size(), tempData.size());
                }
                break;
            case REFRESH:
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                // An empty refresh shows the empty layout but leaves the old rows in the adapter.
                if (tempData.isEmpty()) {
                    lyNull.setVisibility(View.VISIBLE);
                } else {
                    if (lyNull.getVisibility() == View.VISIBLE) {
                        lyNull.setVisibility(View.GONE);
                    }
                    // Clears the end-of-list marker before the rows are replaced.
                    adapter.setNotMore(false);
                    adapter.refreshData(tempData);
                }
                break;
            case MORE:
                // The loading flag is released first so that the scroll listener can request
                // again.
                adapter.setLoading(false);
                if (!tempData.isEmpty()) {
                    adapter.addHouseIdData(tempData);
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - tempData.size(), tempData.size());
                    // A page shorter than PAGE_SIZE is treated as the last page. An empty page
                    // gets the same treatment in the else branch.
                    if (tempData.size() < PAGE_SIZE) {
                        adapter.setNotMore(true);
                    }
                } else {
                    adapter.setNotMore(true);
                }
                break;
            case SEARCH:
                // A search replaces the list contents, drops the old list's end-of-list row and releases
                // the search flag.
                adapter.setNotMore(false);
                adapter.searchNewData(tempData);
                isSearching = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        mSwipeLayout.setRefreshing(true);
        pageNo = 1;
        // Reloads page 1 with the current keyword, so the filter survives a refresh.
        requestHouseId(Type.REFRESH, communityId, inputContent);
    }

    /**
     * Records which request produced a response and selects the branch dealData takes.
     */
    public enum Type {
        INIT, REFRESH, MORE, SEARCH
    }
}
