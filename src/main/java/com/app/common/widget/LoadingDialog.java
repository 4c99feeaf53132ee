/*
 * Builds a centered loading dialog through a builder that holds optional label text and a weak
 * reference to the context. build() constructs the dialog, which inflates its own layout and
 * style, then shows the label or hides it.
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

public class LoadingDialog extends Dialog {

    private Builder mBuilder;

    public LoadingDialog(Builder builder, Context context) {
        // The LoadingDialog style, rather than the confirm style, sets this dialog's theme.
        super(context, R.style.LoadingDialog);
        this.mBuilder = builder;
        init(context);
    }

    public Builder asBuilder() {
        return mBuilder;
    }

    private void init(Context context) {
        final View view = UIUtil.inflate(context, R.layout.dialog_loading, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public static class Builder{

        /**
         * Weak reference, so the builder does not keep the context alive; the int setter and
         * build() need the context to still exist.
         */
        public WeakReference<Context> contextRef;

        public String text;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setDialogText(String txt) {
            this.text = txt;
            return this;
        }

        public Builder setDialogText(int txtId) {
            this.text = contextRef.get().getResources().getString(txtId);
            return this;
        }

        public LoadingDialog build() {
            final LoadingDialog dialog = new LoadingDialog(this, contextRef.get());
            TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_text);
            // With null or empty text the label is hidden and only the rest of the layout shows.
            if (TextUtils.isEmpty(text)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(text);
            }
            return dialog;
        }
    }

}
