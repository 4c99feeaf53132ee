/*
 * Shows the user's QR card: the nickname and avatar from SharedPrefs, and a QR image that encodes
 * the stored mobile number. The QR bitmap is written to qr.jpg under the app storage path on a
 * background thread and then loaded back on the UI thread with Glide. Tapping the left title
 * button, the only view given this listener, closes the screen.
 */
package com.talmetro.ljlife.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.StorageUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.util.SharedPrefs;
import com.google.zxing.common.QRCodeUtil;

public class CreatQRActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mPhotoImg;
	private TextView mUserNameTv;
	private ImageView mQRImg;
	/**
	 * Read once when the activity object is created, so the QR encodes the mobile number stored at
	 * that moment.
	 */
	private String mobile = SharedPrefs.getString("mobile");
	/**
	 * Pixel size used for both the width and the height of the QR image, resolved from dip_160
	 * against the application context.
	 */
	private final int QRWidth = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_160);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatqr);
		
		mPhotoImg = (ImageView) findViewById(R.id.img_user);
		mUserNameTv = (TextView) findViewById(R.id.tv_user);
		mQRImg = (ImageView) findViewById(R.id.img_qr);
		
		Drawable leftDrawable = getResources().getDrawable( R.drawable.back_icon );
		mLeftTv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		mLeftTv.setOnClickListener(this);
		
		mCenterTv.setText(getResources().getString(R.string.my_qr_card));
		
		setQRImg();
	}

	private void setQRImg()
	{
		mUserNameTv.setText(SharedPrefs.getUserNickName());
		Glide.with(this).load(SharedPrefs.getUserAvatar()).placeholder(R.drawable.avatar_default).into(mPhotoImg);
				
		// The file is generated off the UI thread. If createQRImage returns false, nothing is
		// loaded and the QR view stays empty.
		new Thread(new Runnable(){

			@Override
			public void run() {
				final String fileUrl = StorageUtil.getStoragePath(CreatQRActivity.this)+ "/qr.jpg";
				if (QRCodeUtil.createQRImage(mobile, QRWidth, QRWidth, null,fileUrl)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The activity may be destroyed while the file is written, and Glide
							// rejects loads for a destroyed activity.
							if (isDestroyed()) return;
							// The disk cache is turned off because the same path is rewritten each
							// time, so no disk-cached copy of an earlier qr.jpg is used.
							Glide.with(CreatQRActivity.this).load(fileUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(mQRImg);
						}
					});
				}
			}
			
		}).start();
		
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	
}
