/*
 * Full-screen image viewer. It reads a list of TopicListItemImgBean from the "images" extra,
 * builds one ImagePagerFragment per image URL and shows them in a ViewPager that opens at the
 * "index" extra. All fragments are created up front and handed to an adapter that returns them by
 * position.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.app.common.widget.LoadingDialog;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TopicListItemImgBean;
import com.talmetro.ljlife.ui.fragment.ImagePagerFragment;

import java.util.ArrayList;

/**
 * 看图界面
 */
@SuppressWarnings("unused")
public class ImagePagerActivity extends BaseActivity {
	private ViewPager mViewPager;
	private Context mContext;
	private ArrayList<Fragment> fragments;
	private ArrayList<TopicListItemImgBean> imgs;
	private int index;
	private ImagePagerAdapter mImagePagerAdapter;
	private LoadingDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		mContext = ImagePagerActivity.this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		fragments = new ArrayList<Fragment>();
		if (intent != null) {
			imgs = (ArrayList<TopicListItemImgBean>) getIntent().getSerializableExtra("images");
			// Defaults to 0 when the extra is absent. For example, three images with index 2 open
			// on the third one.
			index = intent.getIntExtra("index", 0);
		}
		ImagePagerFragment fragment;
		// One fragment per image in list order, so page i shows imgs.get(i).url.
		for (int i = 0; i < imgs.size(); i++) {
			fragment = ImagePagerFragment.newInstance(imgs.get(i).url);
			fragments.add(fragment);
		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(index);
	}

	/**
	 * Serves the prebuilt fragments by position. FragmentPagerAdapter keeps the fragments it has
	 * added in the manager, so getItem is called only for a page whose fragment is not already
	 * there.
	 */
	class ImagePagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> data;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			data = list;
		}

		@Override
		public Fragment getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return data != null ? data.size() : 0;
		}

	}
}
