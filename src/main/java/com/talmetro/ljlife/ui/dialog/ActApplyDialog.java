/*
 * Shows an activity-application dialog in one of three states chosen by setApplyType. The confirm
 * state shows the logged-in user's mobile number with yes/no buttons. The success and failure
 * states hide the buttons and close themselves after a short countdown. The base constructor
 * inflates the layout and calls inflateView, which caches the views, before this constructor
 * stores the activity and creates the handler. Yes/no taps go to the registered OnClickCallBack
 * and then dismiss the dialog, while the countdown Runnable reposts itself on the handler once per
 * second until it dismisses.
 */
package com.talmetro.ljlife.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;

/**
 * <p/>
 * Desc: 发起活动
 */
public class ActApplyDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvNo;
    private TextView mTvYes;
    private TextView mTvTel;
    private TextView mContent;
    private ImageView mIcon;
    private TextView mTvTitle;
    private View mBottonView;
    private View mDivider;
    /**
     * Last state passed to setApplyType; dismissAfterCountdown reads it to decide whether to start
     * counting.
     */
    private int mApplyType;
    public final int APPLY_TEL_IS = 0;
    public final int APPLY_SUCCESS = 1;
    public final int APPLY_FAILE = 2;
    private Activity mAct;
    private OnClickCallBack mOnClickCallBack = null;

    public ActApplyDialog(Activity ac) {
        super(ac, R.layout.dialog_actapply, null);
        mAct = ac;
        // Created here, after the base constructor has already shown and inflated the dialog, so
        // dismissAfterCountdown works only once construction has finished.
        handler = new Handler();
    }

    public void OnClickCallBack(OnClickCallBack onClickCallBack) {
        mOnClickCallBack = onClickCallBack;
    }

    public void setApplyType(int type, String errorMsg) {
        // Stored before changeViewShow runs, because the success and failure branches call
        // dismissAfterCountdown, which checks this field.
        mApplyType = type;
        changeViewShow(type, errorMsg);

    }

    private void changeViewShow(int type, String errorMsg) {
        switch (type) {
            case APPLY_TEL_IS:
                mBottonView.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);
                mContent.setText(R.string.act_apply_content);
                mTvTel.setVisibility(View.VISIBLE);
                Glide.with(mAct).load(R.drawable.act_apply_tel).into(mIcon);
                mTvTitle.setText(mAct.getResources().getString(R.string.act_apply_tel));

                break;
            case APPLY_SUCCESS:
                mBottonView.setVisibility(View.GONE);
                mDivider.setVisibility(View.INVISIBLE);
                mTvTel.setVisibility(View.INVISIBLE);
                Glide.with(mAct).load(R.drawable.act_apply_success).into(mIcon);
                mTvTitle.setText(mAct.getResources().getString(R.string.act_apply_success));
                dismissAfterCountdown();
                break;
            case APPLY_FAILE:
                mBottonView.setVisibility(View.GONE);
                mDivider.setVisibility(View.INVISIBLE);
                mTvTel.setVisibility(View.INVISIBLE);
                Glide.with(mAct).load(R.drawable.act_apply_faile).into(mIcon);
                // Failure shows the caller's error text as the title instead of a string resource.
                mTvTitle.setText(errorMsg);
                dismissAfterCountdown();
                break;
        }
    }

    @Override
    public void inflateView(View view, Object o) {

    }

    @Override
    public void inflateView(View view) {
        if (mTvTel == null) {
            mTvTel = (TextView) view.findViewById(R.id.tv_tel);
        }
        // The phone line shows the logged-in user's mobile number; with no logged-in user it keeps
        // the layout's own text.
        UserBean userBean = LjshApplication.get().getLoginUser();
        if (userBean != null) {
            mTvTel.setText(userBean.getMobile());
        }
        mTvNo = (TextView) view.findViewById(R.id.tv_no);
        mTvYes = (TextView) view.findViewById(R.id.tv_yes);
        mTvTitle = (TextView) view.findViewById(R.id.title);
        mContent = (TextView) view.findViewById(R.id.content);
        mBottonView = view.findViewById(R.id.lyt_bottom);
        mDivider = view.findViewById(R.id.divider);
        mIcon = (ImageView) view.findViewById(R.id.icon_update);
        mTvYes.setOnClickListener(this);
        mTvNo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yes:
                // Called without a null check, so a callback must be registered before the
                // dialog's buttons can be tapped.
                mOnClickCallBack.callBack(true);
                break;
            case R.id.tv_no:
                mOnClickCallBack.callBack(false);
                break;
        }
        // Runs for both buttons, so either choice closes the dialog after the callback returns.
        dismissDialog();
    }


    /**
     * Seconds left in the countdown, mirrored into the content text as e.g. 2s.
     */
    private int times;
    Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            // Starting from 2, the first run drops it to 1 and shows 1s, and the second run sees 1
            // and dismisses, so the dialog closes about two seconds after the countdown starts.
            if (times == 1) {
                dismissDialog();
            } else {
                times--;
                mContent.setText(times + "s");
                handler.postDelayed(this, 1000);
            }
        }

    };
    private Handler handler;

    /**
     * 成功或失败时倒计时后自动关闭
     */
    public void dismissAfterCountdown() {
        // Only the success and failure states count down; the confirm state waits for a button
        // tap.
        if (mApplyType == APPLY_FAILE || mApplyType == APPLY_SUCCESS) {
            times = 2;
            mContent.setText(times + "s");
            handler.postDelayed(timeRun, 1000);
        }
    }

    public interface OnClickCallBack {
        void callBack(boolean confirmed);
    }
}
