/*
 * Builds two payment-method dialogs and reports the chosen method through OnDialogClickListener as
 * PAY_ALI or PAY_WX, plus null-safe helpers that check and dismiss any Dialog. payDialog shows a
 * bottom sheet whose only payment row reports ali and then closes the sheet. payDialog2 shows a
 * full-screen cashier page where two rows move a check mark between ali and wx. Its pay button
 * reports whichever mark is visible without closing the dialog; the caller closes it through the
 * static field.
 */
package com.talmetro.ljlife.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.PayBean;

public class DialogUtil {
    /**
     * Values handed to onDialogClick to say which row was chosen.
     */
    public static final int PAY_ALI = 10;
    public static final int PAY_WX = 11;
    /**
     * Only payDialog2 assigns this field, and it is cleared when that dialog is dismissed, so the
     * activity is not kept; payDialog keeps its dialog in a local variable.
     */
    public static Dialog dialog;

    public static void payDialog(Activity context, final DialogUtil.OnDialogClickListener onDialogClickListener) {
        View view = UIUtil.inflate(context, R.layout.pay_choose_dialog, null);
        // Kept in a local variable, so the helpers below cannot reach it; only its own handlers,
        // an outside touch or the back key close it.
        final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);// 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset of the full screen height pushes the dialog toward the bottom edge, while
        // width spans the screen and height wraps the content.
        wl.y = UIUtil.getScreenHeight(context);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围可取消
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        View ll_ali_pay = view.findViewById(R.id.ll_ali_pay);
        ll_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so payDialog needs a non-null
                // listener; it runs before the dialog closes.
                onDialogClickListener.onDialogClick(PAY_ALI);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns false both for null and for a dialog that is not showing.
     */
    public static boolean dialogIsShow(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public static void dialogDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Shows a full-screen cashier dialog and stores it in the static field until it is dismissed.
     * payBean must not be null, since total_fee is read from it.
     */
    public static void payDialog2(Activity context, final PayBean payBean, final DialogUtil.OnDialogClickListener onDialogClickListener) {
        View view = UIUtil.inflate(context, R.layout.pay_choose_dialog2, null);
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface shown) {
                // Clears the field only if it still holds this dialog, so dismissing an older
                // dialog after a newer payDialog2 call leaves the newer one in place.
                if (dialog == shown) dialog = null;
            }
        });
        // MATCH_PARENT in both directions makes the content fill the window, which the attributes
        // below size to the whole screen.
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);// 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);

        dialog.show();

        ImageView iv_top_back = (ImageView) view.findViewById(R.id.iv_top_back);
        TextView tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        TextView tv_total_fee = (TextView) view.findViewById(R.id.tv_total_fee);
        TextView tv_total_fee2 = (TextView) view.findViewById(R.id.tv_total_fee2);
        View rl_ali_pay = view.findViewById(R.id.rl_ali_pay);
        View rl_wx_pay = view.findViewById(R.id.rl_wx_pay);
        final View iv_ali_pay = view.findViewById(R.id.iv_ali_pay);
        final View iv_wx_pay = view.findViewById(R.id.iv_wx_pay);
        View tv_pay = view.findViewById(R.id.tv_pay);

        // Texts come from the application context, not from the activity passed in.
        tv_top_title.setText(LjshApplication.get().getString(R.string.cashier));

        // total_fee goes into the format string unchanged, and the same text fills both fee views.
        String total = String.format(LjshApplication.get().getString(R.string.total_fee), payBean.total_fee);
        tv_total_fee.setText(total);
        tv_total_fee2.setText(total);

        // The ali mark starts visible, so ali is the default choice.
        iv_ali_pay.setVisibility(View.VISIBLE);

        iv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rl_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two marks exclude each other: a row shows its own mark and hides the other
                // with INVISIBLE, which keeps the layout space.
                iv_ali_pay.setVisibility(View.VISIBLE);
                iv_wx_pay.setVisibility(View.INVISIBLE);
            }
        });

        rl_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_wx_pay.setVisibility(View.VISIBLE);
                iv_ali_pay.setVisibility(View.INVISIBLE);
            }
        });

        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts only when TimeUtil.isClick() returns true. The dialog stays open,
                // and nothing is reported if neither mark is visible.
                if (TimeUtil.isClick()) {
                    if (onDialogClickListener != null) {
                        if (iv_ali_pay.getVisibility() == View.VISIBLE) {
                            onDialogClickListener.onDialogClick(PAY_ALI);
                        } else if (iv_wx_pay.getVisibility() == View.VISIBLE) {
                            onDialogClickListener.onDialogClick(PAY_WX);
                        }
                    }
                }
            }
        });

    }

    public interface OnDialogClickListener {
        void onDialogClick(int type);
    }
}
