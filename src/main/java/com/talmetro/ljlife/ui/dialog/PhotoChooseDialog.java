/*
 * Offers take-photo, choose-from-album and cancel options in an animated dialog and reports the
 * choice to a listener as TAKE_PHOTO or CHOOSE_ALBUM.
 */
package com.talmetro.ljlife.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.talmetro.ljlife.R;

/**
 * <p/>
 * Desc: 修改头像
 */
public class PhotoChooseDialog extends BaseDialog implements View.OnClickListener {
    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_ALBUM = 2;
    private PhotoChooseListener mListener;

    public PhotoChooseDialog(Activity ac) {
        super(ac, R.layout.dialog_avatar_select, null);
        // Runs after the base constructor has shown the dialog, so the window already exists to
        // restyle.
        setDialogAnimation();
    }

    @Override
    public void inflateView(View view, Object o) {

    }

    @Override
    public void inflateView(View view) {
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.album).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public interface PhotoChooseListener {
        void onSelect(int type);
    }

    public void setListener(PhotoChooseListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.take_photo:
                // The listener is used without a null check, so setListener must be called before
                // the options are tapped.
                mListener.onSelect(TAKE_PHOTO);
                break;
            case R.id.album:
                mListener.onSelect(CHOOSE_ALBUM);
                break;
        }
        // Cancel has no case of its own; every tap, cancel included, ends here and closes the
        // dialog.
        dismissDialog();
    }
}
