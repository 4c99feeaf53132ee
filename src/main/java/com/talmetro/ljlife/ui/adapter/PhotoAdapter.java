/*
 * Keeps photo previews as direct children of a given ViewGroup, not in a RecyclerView, and holds
 * the urls list and the parent's children in step, index by index. The list starts with a
 * placeholder entry that matches an add-photo image view. New photos are inserted before that
 * entry, and once nine slots are filled the placeholder gives way to a photo. Each photo's delete
 * button is tagged with a random UUID, and viewIds maps that tag back to a position so that the
 * matching entry and child are removed together. A click on the add image asks the BtListener to
 * open photo selection.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.common.util.LeAnalytics;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.TopicCreateFragment;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 预览图片适配器，支持最多9张图并标记，增加和删除照片操作
  */
public class PhotoAdapter implements View.OnClickListener {
    /**
     * Maximum number of slots, counting the add placeholder while it is shown.
     */
    private final int LIMIT_ITEM = 9;
    private final int ITEM_COLUMN = 3;
    /**
     * Marker entry in urls for the add placeholder; getUrls strips it.
     */
    private final String DEFAULT_IMG = "default";
    private ImageView default_view = null;
    private final int DEFAULT_WIDTH = 240 + 56;

    private BtListener mListener;

    public PhotoAdapter(Context context, ViewGroup parent, int currentType) {
        this.context = context;
        this.parent = parent;
        this.mCurrentType = currentType;
        init();
    }

    private Context context;
    private ViewGroup parent;
    private ArrayList<String> urls;
    private ArrayList<UUID> viewIds;
    private int mCurrentType;


    public void setListener(BtListener l) {
        mListener = l;
    }

    /**
     * urls begins as only the marker, and createDefaultView clears the parent first, so child 0
     * matches urls index 0.
     */
    private void init() {
        viewIds = new ArrayList<>();
        if (urls == null) {
            urls = new ArrayList<>();
            urls.add(DEFAULT_IMG);
            if (default_view == null) {
                createDefaultView();
            }
        }
    }

    /**
     * Returns a copy without the marker, so callers see only photo urls and changes to it do not
     * reach the adapter.
     */
    public ArrayList<String> getUrls() {
        ArrayList<String> u = new ArrayList<>();
        u.addAll(urls);
        u.remove(DEFAULT_IMG);
        return u;
    }

    /**
     * With 8 entries (7 photos plus the placeholder), a new photo goes to index 7 and pushes the
     * placeholder to 8. With 9 entries, the last entry is dropped and the new photo is appended.
     * Sizes above 9 add nothing.
     */
    public void addPhotoItem(String url) {
        int size = urls.size();
        if (size == LIMIT_ITEM) {
            urls.remove(size - 1);
            parent.removeViewAt(size - 1);
            urls.add(url);
            addView(url, -1);
        } else if (size < LIMIT_ITEM) {
            urls.add(size - 1, url);
            addView(url, size - 1);
        }
    }

    public void removePhotoItem(int index) {
        // onClick has already removed the button's tag, so 8 tags alongside 9 urls means nine
        // photos were shown. After the removal the marker and the add image are appended to
        // restore the add button.
        if (urls.size() == LIMIT_ITEM && viewIds.size() == LIMIT_ITEM - 1) { //means the default view has been replaced by a photo
            urls.remove(index);
            parent.removeViewAt(index);

            urls.add(DEFAULT_IMG);
            parent.addView(default_view);
        } else {
            urls.remove(index);
            parent.removeViewAt(index);
        }
    }

    private void addView(String url, int index) {
        View view = UIUtil.inflate(context, R.layout.item_publish_photo, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.photo_content);
        Button bt = (Button) view.findViewById(R.id.bt_del);
        bt.setOnClickListener(this);
        // The random tag identifies this delete button no matter how later inserts and removals
        // shift indexes.
        UUID id = UUID.randomUUID();
        viewIds.add(id);
        bt.setTag(id);
        loadImg(url, imageView);
        // An index of -1 appends the view at the end.
        parent.addView(view, index);
    }

    private void loadImg(String url, ImageView view) {
        Glide.with(context).load(url).crossFade(600).
                placeholder(R.drawable.topic_placeholder_small).centerCrop().into(view);
    }

    private void createDefaultView() {
        //clear old view if has any first
        parent.removeAllViews();

        default_view = new ImageView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        default_view.setImageResource(R.drawable.icon_photo_add);

        // The add image has no bt_del id, so onClick treats a click on it as a request for more
        // photos.
        default_view.setOnClickListener(this);

        parent.addView(default_view, params);
    }

    @Override
    public void onClick(View v) {
        // Only delete buttons carry the bt_del id; any other click reaching here comes from the
        // add image.
        if (v.getId() == R.id.bt_del) {
            UUID uuid = (UUID) v.getTag();
            int index = viewIds.indexOf(uuid);
            viewIds.remove(uuid);
            removePhotoItem(index);
            // 添加统计
            if (mCurrentType == TopicCreateFragment.TYPE_ACTIVE) {
                LeAnalytics.onEvent(context, "event_cancel_choose_pictures_from_active");
            } else {
                LeAnalytics.onEvent(context, "event_cancel_choose_picture_from_market_post");
            }
        } else {
            mListener.turnToPhotos();
        }
    }

    public interface BtListener {
        void turnToPhotos();
    }
}
