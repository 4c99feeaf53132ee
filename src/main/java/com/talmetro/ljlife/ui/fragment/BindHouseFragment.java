/*
 * Form for binding the logged-in user to a house. The user picks a city, then a community in that
 * city, then a house in that community, enters the owner's name and saves. Each picker is another
 * fragment added over this one on the back stack. Selections reach setView as messages on the
 * static CityHandler from getHandler, with a TYPE code in what and the chosen bean in obj.
 * Choosing a city clears the community and house, and choosing a community clears the house, so
 * the three ids stay consistent. Saving checks each field in order, then posts the house id and
 * name with mToken.
 */
package com.talmetro.ljlife.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CityBean;
import com.talmetro.ljlife.bean.HouseIdListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.util.UrlUtil;

import java.lang.ref.SoftReference;

public class BindHouseFragment extends BaseFragment implements View.OnClickListener{

    /**
     * These are the CityHandler message codes that setView switches on. What tells setView which
     * bean type obj holds.
     */
    public static final int TYPE_CITY = 1;
    public static final int TYPE_COMMUNITY = 2;
    public static final int TYPE_HOUSE = 3;

    private TextView tvCity;
    private TextView tvCommunity;
    private TextView tvHouse;
    private EditText edOwnerName;
    private Button btSave;
    /**
     * These are the current selections. Null and empty both mean not chosen, since every check
     * uses TextUtils.isEmpty.
     */
    private String cityId;
    private String communityId;
    private String houseId;

    /**
     * The handler is static so picker fragments can reach it through getHandler without a
     * reference to this fragment. It is replaced each time onActivityCreated runs.
     */
    private static CityHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, savedInstanceState, R.layout.fragment_bind_house);
        return mFragmentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initView();
        // The handler is created after initView, so the views that setView writes to already exist
        // when a message arrives.
        mHandler = new CityHandler(this);
    }

    public static CityHandler getHandler() {
        return mHandler;
    }

    private void initTitle() {
        TextView tvLeft = (TextView) mFragmentView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) mFragmentView.findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.tv_center);
        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvLeft.setOnClickListener(this);
        tvRight.setVisibility(View.GONE);
        tvTitle.setText(R.string.relate_house);
    }

    private void initView() {
        tvCity = (TextView) mFragmentView.findViewById(R.id.city_name);
        tvCommunity = (TextView) mFragmentView.findViewById(R.id.community_name);
        tvHouse = (TextView) mFragmentView.findViewById(R.id.house_num);
        edOwnerName = (EditText) mFragmentView.findViewById(R.id.owner_name);
        btSave = (Button) mFragmentView.findViewById(R.id.save);
        TextView mRuleTv = (TextView) mFragmentView.findViewById(R.id.tv_rule);
        String text = mRuleTv.getText().toString();
        // Everything from the first 《 to the end of the rule text is coloured red. The text must
        // contain 《, because indexOf returns -1 otherwise and setSpan rejects a negative start.
        int position = text.indexOf("《");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), position, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRuleTv.setText(stringBuilder);
        mRuleTv.setOnClickListener(this);
        mFragmentView.findViewById(R.id.city).setOnClickListener(this);
        mFragmentView.findViewById(R.id.community).setOnClickListener(this);
        mFragmentView.findViewById(R.id.house).setOnClickListener(this);
        mFragmentView.findViewById(R.id.save).setOnClickListener(this);
        btSave.setOnClickListener(this);
        edOwnerName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.city:
                if(TimeUtil.isClick()) {
                    CityListFragment fragment = CityListFragment.newInstance(CityListFragment.Type.CITY, "");
                    // Using add rather than replace keeps this form and its entries alive
                    // underneath the picker, and Back pops the picker off the back stack.
                    // commitAllowingStateLoss avoids an exception if the activity's state was
                    // already saved.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack("city").commitAllowingStateLoss();
                }
                break;
            case R.id.community:
                if(TimeUtil.isClick()) {
                    // The community picker needs a chosen city. The house picker below needs both
                    // a city and a community, and shows the toast for the first one missing.
                    if(!TextUtils.isEmpty(cityId)){
                        CityListFragment fragment = CityListFragment.newInstance(CityListFragment.Type.COMMUNITY, cityId);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack("city").commitAllowingStateLoss();
                    } else {
                        ToastUtil.show(getActivity(), R.string.please_choose_city);
                    }
                }
                break;
            case R.id.house:
                if(TimeUtil.isClick()) {
                    if(!TextUtils.isEmpty(cityId)){
                        if(!TextUtils.isEmpty(communityId)) {
                            // The house picker receives the community id and the community name
                            // currently displayed.
                            HouseListFragment fragment = HouseListFragment.newInstance(communityId, tvCommunity.getText().toString());
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack("city").commitAllowingStateLoss();
                        } else {
                            ToastUtil.show(getActivity(), R.string.please_choose_community);
                        }
                    } else {
                        ToastUtil.show(getActivity(), R.string.please_choose_city);
                    }
                }
                break;
            case R.id.owner_name:
                String text = edOwnerName.getText().toString();
                // Tapping the empty name field after a house is chosen fills in the suggested name
                // from the hint. For example, the hint "X (<please_input_name>)" built in setView
                // gives "X". This relies on the exact hint format set for TYPE_HOUSE.
                if(!TextUtils.isEmpty(houseId) && TextUtils.isEmpty(text)){
                    String hint = edOwnerName.getHint().toString();
                    edOwnerName.setText(hint.substring(0,hint.indexOf( " ("+ getString(R.string.please_input_name) + ")" )));
                    // Moves the cursor to the end of the filled-in name.
                    Selection.setSelection(edOwnerName.getText(), edOwnerName.getText().toString().length());
                }
                break;
            case R.id.tv_rule:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", UrlUtil.USERRULE);
                startActivity(intent);
                break;
            case R.id.save:
                if(TimeUtil.isClick()) {
                    bindHouse();
                }
                break;
            case R.id.tv_left:
                ((BaseActivity) getActivity()).hideSoftKeyboard(v);
                getActivity().finish();
                break;
        }
    }

    /** 绑定房间号 */
    private void bindHouse() {
        // The checks run in form order, and only the first missing field gets a toast. The request
        // is sent only when all four values are present.
        if(TextUtils.isEmpty(cityId)){
            ToastUtil.show(getActivity(), R.string.please_choose_city);
        } else if(TextUtils.isEmpty(communityId)){
            ToastUtil.show(getActivity(), R.string.please_choose_community);
        } else if(TextUtils.isEmpty(houseId)){
            ToastUtil.show(getActivity(), R.string.please_choose_house);
        } else if(edOwnerName.getText().toString().isEmpty()){
            ToastUtil.show(getActivity(), R.string.please_input_name);
        } else {
            requestRelateHouse();
        }
    }

    private void requestRelateHouse() {
        // mToken comes from BaseFragment.isLogin, which runs in createView and onResume.
        HttpApi.requestRelateHouse(mToken, houseId, edOwnerName.getText().toString(), new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {
                ((BaseActivity) getActivity()).showLoadingDialog(R.string.confirming);
            }

            @Override
            public void onFinish(BaseBean baseBean) {
                // Every use of the activity is null-checked because the fragment may be detached
                // by the time the response arrives.
                if(getActivity() != null) ((BaseActivity) getActivity()).dismissLoadingDialog();
                if(baseBean != null && getActivity() != null){
                    if(baseBean.boolStatus){
                        ToastUtil.show(getActivity(), "绑定成功");
                        // RESULT_OK tells the activity that launched this screen that the binding
                        // succeeded.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ToastUtil.show(getActivity(), baseBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissLoadingDialog();
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * A static nested class holding only a SoftReference, so the handler does not keep the
     * fragment strongly reachable. Its no-argument constructor binds it to the looper of the
     * thread that creates it, the main thread in onActivityCreated.
     */
    public static class CityHandler extends Handler {
        private SoftReference<BindHouseFragment> soft;
        public CityHandler(BindHouseFragment fragment){
            soft = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes the message code and payload to setView of the referenced fragment.
            soft.get().setView(msg.what, msg.obj);
        }
    }

    private void setView(int type, Object object) {
        switch (type) {
            case TYPE_CITY:
                CityBean.City city = (CityBean.City) object;
                cityId = city.id;
                tvCity.setText(city.name);
                // A new city invalidates the earlier community and house, so both are cleared. The
                // owner name and its hint are cleared along with the house.
                if(!TextUtils.isEmpty(communityId)){
                    communityId = "";
                    tvCommunity.setText("");
                }
                if(!TextUtils.isEmpty(houseId)){
                    houseId = "";
                    tvHouse.setText("");
                    edOwnerName.setText("");
                    edOwnerName.setHint("");
                }
                break;
            case TYPE_COMMUNITY:
                CityBean.City community = (CityBean.City) object;
                communityId = community.id;
                tvCommunity.setText(community.name);
                // A new community keeps the city but clears the house and the owner fields tied to
                // that house.
                if(!TextUtils.isEmpty(houseId)){
                    houseId = "";
                    tvHouse.setText("");
                    edOwnerName.setText("");
                    edOwnerName.setHint("");
                }
                break;
            case TYPE_HOUSE:
                HouseIdListBean.HouseIdData house = (HouseIdListBean.HouseIdData) object;
                houseId = house.houseId;
                tvHouse.setText(house.houseIdName);
                // The name is reset for the new house. The hint is the house's userNameTip
                // followed by the please_input_name text in parentheses, the format the owner_name
                // click handler cuts apart.
                edOwnerName.setText("");
                edOwnerName.setHint(house.userNameTip + " (" + getString(R.string.please_input_name) + ")");
                break;
        }
    }
}
