/*
 * Shows a list of community topics in a RecyclerView, one row per TopicListItemBean in mData,
 * built on LoadMoreAdapter's item hooks. onBindViewHolder fills the avatar, texts and like icon,
 * then hands the image list to bindPhotos. bindPhotos sizes a TopicPhotosLayout grid from the
 * screen width and loads each thumbnail with Glide. Tapping a photo opens ImagePagerActivity. Taps
 * on the row, like count or comment count go to the single OnItemClickListener, with the tapped
 * view telling them apart.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TopicListItemBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;
import com.talmetro.ljlife.constant.ImageSize;
import com.talmetro.ljlife.ui.activity.ImagePagerActivity;
import com.talmetro.ljlife.ui.view.CircleImageView;
import com.talmetro.ljlife.ui.view.TopicPhotosLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends LoadMoreAdapter {


	/**
	 * Backing list for getCount and onBindViewHolder; positions passed to the click listener index
	 * into it.
	 */
	public List<TopicListItemBean> mData = new ArrayList<>();
	private static final int MAX_COLUMN = 3;
	/**
	 * childWidth, childHeight and actualWidth are rewritten by every bindPhotos call, so they only
	 * hold the values from the most recent row bound.
	 */
	private int childWidth ;
	private int childHeight ;
	private int actualWidth;
	/**
	 * Margins are read once from the application's resources when the adapter is built; wUsed is
	 * the horizontal space taken away before the screen width is split into columns.
	 */
	private final int hMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_h_space);
	private final int vMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_v_space);
	private final int rMargin =UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_right);
	private final int lMargin =UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_left)+rMargin;
	private final int wUsed = hMargin*2+ lMargin +rMargin;



	public TopicAdapter(Context context) {
		super(context);
	}

	/**
	 * Appends after the existing items; earlier items stay and duplicates are not filtered out.
	 */
	public void addData(List<TopicListItemBean> data){
		mData.addAll(data);
	}

	@Override
	public TopicHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		return new TopicHolder(UIUtil.inflate(mContext, R.layout.item_topic, parent, false));
	}

	/**
	 * Holders are recycled, so every view state that varies per row is set on both branches,
	 * including visibility and the like icon.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
		if (baseHolder instanceof TopicHolder) {
			final TopicHolder topicHolder = (TopicHolder) baseHolder;
			TopicListItemBean topicListItemBean = mData.get(position);

			Glide.with(mContext)
					.load(topicListItemBean.userIcon)
					.asBitmap()
					.placeholder(R.drawable.avatar_default)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(topicHolder.avatar){
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
						}
					});


			String labelName = topicListItemBean.typeName;
			// An empty or null typeName hides the label, so no empty chip is shown.
			if (TextUtils.isEmpty(labelName)) {
				topicHolder.label.setVisibility(View.GONE);
			} else {
				topicHolder.label.setVisibility(View.VISIBLE);
				topicHolder.label.setText(labelName);
			}
			topicHolder.summary.setText(topicListItemBean.topicContent);
			topicHolder.nickname.setText(topicListItemBean.publisher);
			topicHolder.timeloc.setText(topicListItemBean.showTime+" "+topicListItemBean.communityName);
			topicHolder.commentCount.setText(""+topicListItemBean.commentNum);
			topicHolder.likeCount.setText(""+topicListItemBean.praiseNum);
			if (topicListItemBean.praiseFlag) {
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.topic_like_count_select);
				// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are
				// set to the drawable's own minimum size first or the icon would not appear at the
				// right size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				topicHolder.likeCount.setCompoundDrawables(drawable,null,null,null);
			} else {
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.topic_like_count);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				topicHolder.likeCount.setCompoundDrawables(drawable,null,null,null);
			}
			// Clears thumbnails left from the row this holder showed before; without this,
			// recycled rows would keep stacking old photos.
			topicHolder.photos.removeAllViews();
			List<TopicListItemImgBean> images = topicListItemBean.images;
			if (images!=null&&images.size()>0) {
				bindPhotos(topicHolder.photos,images);
				topicHolder.photos.setVisibility(View.VISIBLE);
			} else {
				topicHolder.photos.setVisibility(View.GONE);
			}

			// The listeners capture the position from this bind, so a holder reports its current
			// row only after it has been bound again.
			topicHolder.topicLyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(topicHolder,position,topicHolder.topicLyt);
					}
				}
			});

			topicHolder.likeCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like taps reach the listener only when TimeUtil.isClick() returns true; row
					// and comment taps are not gated this way.
					if (TimeUtil.isClick()) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(topicHolder,position,topicHolder.likeCount);
						}
					}

				}
			});

			topicHolder.commentCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(topicHolder,position,topicHolder.commentCount);
					}
				}
			});
		}
	}


	@Override
	public int getViewType(int position) {
		// Every item uses the same view type.
		return 0;
	}

	@Override
	public int getCount() {
		return mData.size();
	}



	/**
	 * Only called with a non-empty list, so count is at least 1.
	 */
	public void bindPhotos(final TopicPhotosLayout photos, final List<TopicListItemImgBean> imgs) {
		final int count = imgs.size();
		int column = MAX_COLUMN;
		//子控件按三列等分可用宽度，容器宽度随图片数量变化
		childWidth = (UIUtil.getScreenWidth(mContext)-wUsed)/MAX_COLUMN;
		childHeight = childWidth;
		// One image gives a single cell; 2 or 4 images use two columns; 3 or 5 and more use three.
		// For 2, column = 0 + 2 = 2; for 4, column = 1 + 1 = 2.
		switch (count) {
			case 1:
				actualWidth = childWidth;
				break;
			case 2:
			case 4:
				if (count%MAX_COLUMN!=0) {
					column = count/MAX_COLUMN+count%MAX_COLUMN;
				}
				actualWidth = childWidth*2+hMargin;
				break;
			default:
				 actualWidth = childWidth*3+hMargin*2;
		}
		// The container is narrowed to exactly the columns in use, so two-column grids do not
		// stretch across the full row width.
		photos.getLayoutParams().width = actualWidth;
		photos.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < count; i++) {
			ImageView photo = (ImageView) UIUtil.inflate(mContext, R.layout.item_topic_photo, null);
			ViewGroup.MarginLayoutParams childParams = new ViewGroup.MarginLayoutParams(childWidth,childHeight);

			// Only the last cell in each row drops its right gap. With 4 images and 2 columns,
			// cells 1 and 3 get no right margin, and cells 0 and 1 get a bottom margin because i <
			// 4 - 2.
			int marginRight = (i%column < (column-1)?hMargin:0);
			int marginBottom = (i < (count-column)?vMargin:0);
			childParams.setMargins(0,0,marginRight,marginBottom);
			photo.setLayoutParams(childParams);
			photos.addView(photo);

			String url = imgs.get(i).breviaryUrl;
			Glide.with(mContext)
					.load(url)
					.asBitmap()
					.placeholder(R.drawable.topic_placeholder_small)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(photo) {
						@Override
						protected void setResource(Bitmap resource) {
							// A single image is re-sized after it loads. The height is fixed from
							// TOPIC_SINGLE_MIN[1] in dp. The width follows the bitmap's aspect
							// ratio, clamped to the min and max widths. For example, a 400x200
							// bitmap whose ratio lies within the bounds, with h at 300px, gets w =
							// 300/200*400 = 600px.
							if (count==1) {
								int h = UIUtil.dipToPx(mContext,ImageSize.TOPIC_SINGLE_MIN[1]);
								float minRatio = ImageSize.TOPIC_SINGLE_MIN[0]*1.f/ImageSize.TOPIC_SINGLE_MIN[1];
								float maxRatio = ImageSize.TOPIC_SINGLE_MAX[0]*1.f/ImageSize.TOPIC_SINGLE_MAX[1];
								float bmpRatio = resource.getWidth()*1.f/resource.getHeight();
								int w = 0;
								if (bmpRatio<=minRatio) {
									w = UIUtil.dipToPx(mContext,ImageSize.TOPIC_SINGLE_MIN[0]);
								} else if (bmpRatio>=maxRatio) {
									w = UIUtil.dipToPx(mContext,ImageSize.TOPIC_SINGLE_MAX[0]);
								} else {
									w = (int) ((h*1.f/resource.getHeight())*resource.getWidth());
								}
								// The container and the cell are both resized, so the single photo
								// is not clipped by the grid width set earlier.
								photos.getLayoutParams().width = w;
								photos.getLayoutParams().height = h;
								photo.getLayoutParams().width = w;
								photo.getLayoutParams().height = h;
							}
							photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
							photo.setImageBitmap(resource);
						}
					});
		}

		photos.setChildClickListener(new TopicPhotosLayout.OnChildClickListener() {
			@Override
			public void onChildClick(int childIndex) {
				if (TimeUtil.isClick()) {
					LeAnalytics.onEvent(mContext, "event_click_picture_from_market");
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					// The list goes into the intent through Serializable; the cast fails at
					// runtime if the list implementation is not Serializable.
					intent.putExtra("images", (Serializable) imgs);
					intent.putExtra("index", childIndex);
					mContext.startActivity(intent);
				}

			}
		});
	}

	/**
	 * Looks up the row's views once per inflated row, so binding does not search the view tree
	 * again.
	 */
	public class TopicHolder extends RecyclerView.ViewHolder {
		
		public CircleImageView avatar;
		public TopicPhotosLayout photos;
		public TextView timeloc;
		public TextView nickname;
		public TextView summary;
		public TextView likeCount;
		public TextView commentCount;
		public TextView label;
		public View topicLyt;

		public TopicHolder(View baseView) {
			super(baseView);
			avatar = (CircleImageView) baseView.findViewById(R.id.civ_avatar);
			summary = (TextView) baseView.findViewById(R.id.tv_summary);
			photos = (TopicPhotosLayout) baseView.findViewById(R.id.tpl_photos);
			nickname = (TextView) baseView.findViewById(R.id.tv_nickname);
			timeloc = (TextView) baseView.findViewById(R.id.tv_time_loc);
			commentCount = (TextView) baseView.findViewById(R.id.tv_comment_count);
			likeCount = (TextView) baseView.findViewById(R.id.tv_like_count);
			topicLyt = baseView.findViewById(R.id.topic_item);
			label = (TextView) baseView.findViewById(R.id.tv_label);

		}
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * The view argument is the tapped child (topicLyt, likeCount or commentCount), which lets one
	 * callback tell an open, a like and a comment apart.
	 */
	public interface OnItemClickListener{
		void onItemClick(TopicHolder holder, int position, View view);
	}

}
