/*
 * Builds a centered confirmation dialog from a fluent builder that collects a title, a message and
 * up to two button labels with click handlers. The dialog inflates its layout in its own
 * constructor, so build() can look up the four text views right after creating it and then fill or
 * hide each one. Empty text hides a view. When one button is hidden, the other switches to a
 * different background drawable. A button that has text but no listener simply dismisses the
 * dialog.
 */
package com.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.common.R;
import com.app.common.util.UIUtil;

import java.lang.ref.WeakReference;

public class CommonDialog extends Dialog {

    /**
     * The builder that produced this dialog, kept so asBuilder() can hand it back to callers.
     */
    private Builder mBuilder;

    public CommonDialog(Builder builder, Context context) {
        super(context, R.style.ConfirmDialog);
        this.mBuilder = builder;
        init(context);
    }

    public Builder asBuilder() {
        return mBuilder;
    }

    private void init(Context context) {
        final View view = UIUtil.inflate(context, R.layout.dialog_common, null);
        setContentView(view);
        // Only outside touches are blocked; the back key still cancels, because setCancelable is
        // never changed from the Dialog default.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        // The attributes are read, changed and then written back, because setAttributes is what
        // applies the new gravity to the window.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public static class Builder{

        /**
         * Weak reference, so a builder held elsewhere does not keep the context alive; the int
         * setters and build() read it through get(), so the context must still exist when they
         * run.
         */
        private WeakReference<Context> contextRef;

        private String title;
        private String message;
        private String posText;
        private String negText;

        private View.OnClickListener posListener;
        private View.OnClickListener negListener;


        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The resource id is resolved at call time, so the builder stores the text, not the id.
         */
        public Builder setTitle(int textId) {
            this.title = contextRef.get().getResources().getString(textId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int txtId) {
            this.message = contextRef.get().getResources().getString(txtId);
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.posText = text;
            this.posListener = listener;
            return this;
        }

        public Builder setPositive(int textId, View.OnClickListener listener) {
            this.posText = contextRef.get().getResources().getString(textId);
            this.posListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negText = text;
            this.negListener = listener;
            return this;
        }

        public Builder setNegative(int textId, View.OnClickListener listener) {
            this.negText = contextRef.get().getResources().getString(textId);
            this.negListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current fields, so calling it twice gives two
         * independent dialogs that share the same listeners.
         */
        public CommonDialog build() {
            final CommonDialog dialog = new CommonDialog(this, contextRef.get());
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            TextView tvPositive = (TextView) dialog.findViewById(R.id.tv_positive);
            TextView tvNegative = (TextView) dialog.findViewById(R.id.tv_negative);

            // TextUtils.isEmpty treats null and "" alike, so a title that was never set hides the
            // title view.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }

            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
            }

            // With no positive text only the negative button remains, so it takes the alternate
            // background; for example, setNegative("Cancel", null) alone gives a single Cancel
            // button that dismisses. If both texts are empty, both buttons are hidden.
            if (TextUtils.isEmpty(posText)) {
                tvPositive.setVisibility(View.GONE);
                tvNegative.setBackgroundResource(R.drawable.selector_negative2);
            } else {
                tvPositive.setText(posText);
                // A supplied listener replaces the default dismiss, so it must close the dialog
                // itself if the dialog should go away.
                if (posListener != null) {
                    tvPositive.setOnClickListener(posListener);
                } else {
                    tvPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // Mirrors the positive case: a hidden negative button gives the positive button the
            // alternate background.
            if (TextUtils.isEmpty(negText)) {
                tvNegative.setVisibility(View.GONE);
                tvPositive.setBackgroundResource(R.drawable.selector_positive2);
            } else {
                tvNegative.setText(negText);
                if (negListener != null) {
                    tvNegative.setOnClickListener(negListener);
                } else {
                    tvNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            return dialog;
        }
    }

}
