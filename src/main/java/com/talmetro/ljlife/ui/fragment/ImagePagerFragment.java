/*
 * Displays one full-size image whose URL is passed as an argument, loading it with Glide once the
 * page's view exists and the page is visible. The host activity's loading dialog is shown when the
 * load starts and dismissed by either Glide callback. Only after a successful load does tapping
 * the image close the activity.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.BaseActivity;

public class ImagePagerFragment extends LazyFragment implements RequestListener<String, GlideDrawable> {
    private View rootView;
    /**
     * Set once the view is inflated, so that onLazyLoad never touches bigImg before it exists.
     */
    private boolean isPrepare;

    private ImageView thumbImg;
    private ImageView bigImg;

    public static ImagePagerFragment newInstance(String imgUrl) {
        Bundle args = new Bundle();
        args.putString("imgUrl", imgUrl);

        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = UIUtil.inflate(inflater, R.layout.fragment_image_page, container, false);
        isPrepare = true;
        init();
        return rootView;
    }


    private void init () {
        initView();

        // Covers the case where the page is already visible by the time its view is created.
        onLazyLoad();
    }

    private void initView() {
        bigImg = (ImageView) rootView.findViewById(R.id.img_big);
    }

    @Override
    public void onLazyLoad() {
        // Both conditions must hold: the view must be inflated and the page must be visible.
        if (!isPrepare || !isVisible)
            return;

        String imgUrl = getArguments().getString("imgUrl");
        ((BaseActivity)getActivity()).showLoadingDialog();
        Glide.with(this).load(imgUrl).placeholder(R.drawable.topic_placeholder_small).listener(this).into(bigImg);
    }

    // 获取Glide失败
    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        ((BaseActivity)getActivity()).dismissLoadingDialog();
        // Returning false leaves Glide's normal failure handling in place.
        return false;
    }

    // 获取Glide成功
    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        ((BaseActivity)getActivity()).dismissLoadingDialog();

        // The tap-to-close listener is attached only after a successful load, so tapping a failed
        // image does nothing.
        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Returning false lets Glide put the drawable into bigImg itself.
        return false;
    }
}
