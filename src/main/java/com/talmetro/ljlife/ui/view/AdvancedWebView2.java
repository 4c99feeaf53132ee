package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

import com.talmetro.ljlife.ui.crop.Crop;

/**
 * AdvancedWebView whose file input takes a picture from the gallery through Crop: the host crops
 * it and hands the result back with onActivityResult(REQUEST_CODE_FILE_PICKER, ...), or calls
 * setReceiveNull when the choice is cancelled.
 */
public class AdvancedWebView2 extends AdvancedWebView {

    public AdvancedWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void startFileChooser(WebChromeClient.FileChooserParams params) {
        Crop.pickImageFromFile(mActivity);
    }

    /** Answers the waiting file input with nothing, so the page can choose again. */
    public void setReceiveNull() {
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(null);
            mFileCallback = null;
        }
    }
}
