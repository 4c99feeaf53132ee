/*
 * Builds the publish form for one of two post kinds, an activity (TYPE_ACTIVE) or a topic
 * (TYPE_TOPIC). The kind is stored in the arguments by createInstance and read back in
 * onCreateView. onActivityCreated wires the title bar, the photo adapter and the content box, then
 * the fields for that kind. Time pickers, the photo source dialog, the category list fragment and
 * the community screens report back through the two onSelect overloads and onActivityResult. These
 * fill the labels and the currentTypeBean and currentCommunityId state that publishing depends on.
 * Tapping the right title button validates the form, uploads any photos, joins their returned URLs
 * with commas and sends the publish request, finishing the host activity on success.
 */
package com.talmetro.ljlife.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.BitmapUtil;
import com.app.common.util.EmojiUtil;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.bigkoo.pickerview.TimePickerDialog;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.FileUpLoadBean;
import com.talmetro.ljlife.bean.TypeBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.adapter.PhotoAdapter;
import com.talmetro.ljlife.ui.crop.Crop;
import com.talmetro.ljlife.ui.dialog.PhotoChooseDialog;
import com.talmetro.ljlife.ui.view.PhotoLayout;
import com.talmetro.ljlife.util.AppUtil;
import com.talmetro.ljlife.util.RegExpTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, time picker listener and photo source listener, so each dialog
 * callback lands in onClick or in one of the two onSelect overloads below.
 */
public class TopicCreateFragment extends BaseFragment implements View.OnClickListener,
        TimePickerDialog.OnTimeSelectListener, PhotoChooseDialog.PhotoChooseListener {

    /**
     * Values of the "type" argument. currentType is compared against them to choose the form, the
     * title text, the analytics event names and which publish request is sent.
     */
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_TOPIC = 2;
    /**
     * Model names passed to CategoryListFragment.newInstance to get the category list for
     * activities or for topics.
     */
    public static final String MODEL_ACTIVE = "BaseNAManagement";
    public static final String MODEL_TOPIC = "BaseNTManagement";

    /**
     * tvStartTime, tvEndTime, actType, actAddress and actPhone are looked up only in the activity
     * form, and tvTaddress and tvTtype only in the topic form, so the other form leaves them null.
     */
    private TextView tvLeft, tvRight, tvTitle, tvStartTime, tvEndTime, actType, tvTaddress, tvTtype;
    private EditText actTitle, edContent, actAddress, actPhone;
    /**
     * Kind of post being created, copied from the "type" argument in onCreateView and never
     * changed afterwards.
     */
    private int currentType;
    private TimePickerDialog timeDialog;
    /**
     * Which time label the picker is editing: 1 for start, 2 for end. onClick sets it before the
     * dialog opens, and onSelect(Date) reads it to decide which label to update.
     */
    private int timeType;
    private PhotoAdapter mAdapter;
    /**
     * REQUEST_TYPE is the target request code given to the category fragments, and their pick
     * arrives in onActivityResult under it. REQUEST_COMMUNITY is used with startActivityForResult
     * for the community screens.
     */
    public static final int REQUEST_TYPE = 2;
    public static final int REQUEST_COMMUNITY = 3;

    /**
     * Community the topic is posted to, seeded from mCommunityId in initTopicView or taken from
     * the community screen result. publisTopic refuses to send while it is empty.
     */
    private String currentCommunityId;
    /**
     * Created on the first request for photos and reused afterwards.
     */
    private PhotoChooseDialog chooseDialog;

    /**
     * Category list fragments, one per post kind, added to fragment_container on first use and
     * only shown again on later taps.
     */
    private CategoryListFragment topTypeFragment, actTypeFragment;

    /**
     * File the camera is told to write into. It is kept here because onActivityResult needs its
     * path to add the photo once the camera returns.
     */
    private Uri mCameraImgUri;
    /**
     * Category picked in the list fragment. Its id is sent with the publish request, and while it
     * is null both publish paths stop with the type_not_empty toast.
     */
    private TypeBean.Type currentTypeBean;

    /**
     * Puts the post kind under the "type" key of the arguments. onCreateView reads that key, so
     * instances must be made here rather than through the bare constructor.
     */
    public static TopicCreateFragment createInstance(int type) {
        TopicCreateFragment fragment = new TopicCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before createView so currentType is already set when onActivityCreated builds the
        // form.
        currentType = getArguments().getInt("type");
        createView(inflater, container, savedInstanceState, R.layout.fragment_creat_topic);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks up views inside mFragmentView, so it needs onCreateView to have run first.
        init(mFragmentView);
    }

    private void init(View view) {
        initTitle(view);
        initView(view);
    }

    /**
     * The left button cancels and the right one publishes; both taps go to onClick.
     */
    private void initTitle(View view) {
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvTitle = (TextView) view.findViewById(R.id.tv_center);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvLeft.setText(R.string.cancle);
        tvRight.setText(R.string.publish);
    }

    /**
     * Lookups shared by both forms. The photo adapter is told the post kind, and its add-photo
     * button calls turnToPhotos.
     */
    private void initView(View view) {
        actTitle = (EditText) view.findViewById(R.id.edit_title);
        edContent = (EditText) view.findViewById(R.id.edit_content);
        PhotoLayout photosLayout = (PhotoLayout) view.findViewById(R.id.photo_layout);
        mAdapter = new PhotoAdapter(getActivity(), photosLayout, currentType);
        mAdapter.setListener(new PhotoAdapter.BtListener() {
            @Override
            public void turnToPhotos() {
                // The first call only builds the dialog and registers this fragment as its
                // listener. Later calls run showDialog on the stored instance.
                if (chooseDialog == null) {
                    chooseDialog = new PhotoChooseDialog(getActivity());
                    chooseDialog.setListener(TopicCreateFragment.this);
                } else {
                    chooseDialog.showDialog();
                }
                if (currentType == TYPE_ACTIVE) {
                    LeAnalytics.onEvent(getActivity(), "event_add_pictures_from_active");
                } else {
                    LeAnalytics.onEvent(getActivity(), "event_add_pictures_to_market_post");
                }
            }
        });
        // Any type value other than the two constants sets up neither form.
        switch (currentType) {
            case TYPE_ACTIVE:
                initActiveView(view);
                break;
            case TYPE_TOPIC:
                initTopicView(view);
                break;
        }
        // Keep the parent from stealing touches while the content box is being scrolled
        edContent.setOnTouchListener((v, event) -> {
            // Set on every event so a parent scroll container cannot take over while the finger is
            // on the content box.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with ACTION_MASK strips the pointer index bits, so the comparison works on
            // the plain action code.
            switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                    // On lift the parent may intercept touches again, letting the page scroll
                    // normally.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning false leaves the event to the EditText itself, so its own scrolling and
            // cursor placement still run.
            return false;
        });

    }

    /**
     * Activity form: sets the title text, prefills the contact phone from mMobile when known, and
     * attaches emoji-stripping watchers to the title, content and address fields.
     */
    private void initActiveView(View view) {
        tvTitle.setText(R.string.publish_active);
        tvStartTime = (TextView) view.findViewById(R.id.start_time);
        tvEndTime = (TextView) view.findViewById(R.id.end_time);
        actAddress = (EditText) view.findViewById(R.id.edit_address);
        actPhone = (EditText) view.findViewById(R.id.edit_phone);
        actType = (TextView) view.findViewById(R.id.type_content);
        if (!TextUtils.isEmpty(mMobile)) {
            actPhone.setText(mMobile);
        }
        // The prompt stays until a category is picked; onActivityResult then replaces it with the
        // tag name.
        if (currentTypeBean == null) {
            actType.setText(R.string.choose_type);
        }
        // Taps on the type row and both time labels are handled in onClick.
        view.findViewById(R.id.action_type).setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        actTitle.addTextChangedListener(new MyTextWatcher(actTitle));
        edContent.addTextChangedListener(new MyTextWatcher(edContent));
        actAddress.addTextChangedListener(new MyTextWatcher(actAddress));
    }

    /**
     * Topic form: hides the activity-only title and detail block, shows the topic block, and
     * starts the publish button grey and unclickable until the content box has text.
     */
    private void initTopicView(View view) {
        tvRight.setTextColor(Color.parseColor("#9294a5"));
        tvRight.setClickable(false);
        tvTitle.setText(R.string.publish_topic);
        actTitle.setVisibility(View.GONE);
        view.findViewById(R.id.active_detail).setVisibility(View.GONE);
        LinearLayout topicDetail = (LinearLayout) view.findViewById(R.id.topic_detail);
        topicDetail.setVisibility(View.VISIBLE);
        RelativeLayout topicAddress = (RelativeLayout) view.findViewById(R.id.choose_address);
        tvTaddress = (TextView) view.findViewById(R.id.t_address);
        tvTtype = (TextView) view.findViewById(R.id.t_type);
        if (tvTaddress != null) {
            if (TextUtils.isEmpty(mCommunityName)) {
                tvTaddress.setText(R.string.choose_community);
            } else {
                // Shows at most the first four characters of the name. A seven-character name
                // shows its first four; a three-character name shows in full. The stored community
                // id is also adopted, so the topic can be published without opening the community
                // screen.
                tvTaddress.setText(mCommunityName.substring(0, mCommunityName.length() > 4 ? 4 : mCommunityName.length()));
                currentCommunityId = mCommunityId;
            }
        }
        if (currentTypeBean == null) {
            tvTtype.setText(R.string.choose_type);
        }
        view.findViewById(R.id.choose_type).setOnClickListener(this);
        topicAddress.setOnClickListener(this);
        // Unlike MyTextWatcher, this watcher also turns the publish button on and off.
        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty content switches the button to the darker color and makes it
                // clickable; clearing the box reverts both.
                if (!TextUtils.isEmpty(s)) {
                    tvRight.setTextColor(Color.parseColor("#464952"));
                    tvRight.setClickable(true);
                } else {
                    tvRight.setTextColor(Color.parseColor("#9294a5"));
                    tvRight.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText runs this watcher again. The repeat ends once containsEmoji finds
                // nothing in the filtered text.
                if(EmojiUtil.containsEmoji(s.toString())){
                    edContent.setText(EmojiUtil.filterEmoji(s.toString()));
                    // setText moves the cursor back to the start, so it is placed at the end of
                    // the filtered text.
                    Selection.setSelection(edContent.getText(), edContent.getText().length());
                    ToastUtil.show(getActivity(), R.string.not_support_emoji);
                }
            }
        });
    }

    /**
     * Removes emoji from the one EditText it was built with. When any is found, it puts back the
     * filtered text, moves the cursor to the end and shows a toast. The activity form uses it for
     * the title, content and address fields.
     */
    private class MyTextWatcher implements TextWatcher{

        private EditText edit;

        MyTextWatcher(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(EmojiUtil.containsEmoji(s.toString())){
                // Writing into the same field calls this method again; that call finds no emoji
                // and stops.
                edit.setText(EmojiUtil.filterEmoji(s.toString()));
                Selection.setSelection(edit.getText(), edit.getText().length());
                ToastUtil.show(getActivity(), R.string.not_support_emoji);
            }
        }
    }

    /**
     * Formats the picked date at minute precision, in the same pattern that is shown in the labels
     * and sent to the server.
     */
    @Override
    public void onSelect(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String time = sf.format(date);
        // A new start time is tested against the current end label, and a new end time against the
        // current start label. The label changes only when TimeUtil.getTimeInterval returns a
        // negative value with start first and end second; otherwise the end_than_start toast is
        // shown.
        switch (timeType) {
            case 1:
                long timeInterval = TimeUtil.getTimeInterval(time, tvEndTime.getText().toString());
                if (timeInterval < 0) {
                    tvStartTime.setText(time);
                } else {
                    ToastUtil.show(getActivity(), R.string.end_than_start);
                }
                break;
            case 2:
                long timeInterval1 = TimeUtil.getTimeInterval(tvStartTime.getText().toString(), time);
                if (timeInterval1 < 0) {
                    tvEndTime.setText(time);
                } else {
                    ToastUtil.show(getActivity(), R.string.end_than_start);
                }
                break;
        }
    }

    /**
     * Handles the choice made in PhotoChooseDialog. Request codes 1 (camera) and 2 (storage) are
     * the ones onRequestPermissionsResult switches on to resume the step after the user answers.
     */
    @Override
    public void onSelect(int type) {
        switch (type) {
            case PhotoChooseDialog.TAKE_PHOTO:
                if (currentType == TYPE_ACTIVE) {
                    LeAnalytics.onEvent(getActivity(), "event_choose_album_from_active");
                } else {
                    LeAnalytics.onEvent(getActivity(), "event_choose_album_to_market_post");
                }
                // When requestPermission returns true, the capture starts at once.
                if (requestPermission(Manifest.permission.CAMERA, 1)) {
                    getPortraitFromCamera();
                }
                break;
            case PhotoChooseDialog.CHOOSE_ALBUM:
                if (currentType == TYPE_ACTIVE) {
                    LeAnalytics.onEvent(getActivity(), "event_choose_take_photo_from_active");
                } else {
                    LeAnalytics.onEvent(getActivity(), "event_choose_take_photo_to_market_post");
                }
                if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                    getPortraitFromPhotos();
                }
                break;
        }
    }

    /**
     * A grant resumes the camera or album step that was waiting on it. Empty result arrays, as
     * from a cancelled request, do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromCamera();
                } else if (permissions.length > 0) {
                    // For the camera, the toast depends on whether the system would still show a
                    // rationale for the denied permission.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        ToastUtil.show(getActivity(), R.string.open_camera);
                    } else {
                        ToastUtil.show(getActivity(), R.string.cancel_take_photo);
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromPhotos();
                } else if (permissions.length > 0) {
                    // For the album, a toast is shown only when a rationale would still be shown.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        ToastUtil.show(getActivity(), R.string.cancel_choose_album);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getPortraitFromCamera() {
        // The name includes elapsedRealtime, so each capture gets a new file in the cache
        // directory instead of overwriting the last one.
        mCameraImgUri = Uri.fromFile(new File(BitmapUtil.getCacheDir(getActivity()),
                "capture_" + String.valueOf(SystemClock.elapsedRealtime()) + ".png"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    private void getPortraitFromPhotos() {
        Crop.pickImageFromFile(this);
    }

    /**
     * Routes every result back into the form: the camera and picked photos go to the adapter, the
     * category pick goes to the type label, and the community choice goes to the address label and
     * currentCommunityId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // REQUEST_CAMERA is handled as the camera result and REQUEST_PICK as the picked-file
            // result; both add a local path to the photo adapter.
            case Crop.REQUEST_CAMERA:
                if (mCameraImgUri != null && resultCode == Activity.RESULT_OK) {
                    mAdapter.addPhotoItem(mCameraImgUri.getPath());
                }
                break;
            case Crop.REQUEST_PICK:
                // The picker can return without data, and nothing can be added then. Returning
                // here has the same effect as break, since nothing follows the switch.
                if (data == null || data.getData() == null) {
                    return;
                }
                // Turns the content Uri into a file path. A path that cannot be resolved is
                // dropped without any message.
                String imgUrl = AppUtil.queryPhotoUrl(getActivity(), data.getData());
                if (!TextUtils.isEmpty(imgUrl)) {
                    mAdapter.addPhotoItem(imgUrl);
                }
                break;
            case REQUEST_TYPE:
                // Sent by the category fragment; its tagName replaces the prompt in whichever form
                // is showing.
                currentTypeBean = (TypeBean.Type) data.getSerializableExtra("type");
                switch (currentType) {
                    case TYPE_ACTIVE:
                        actType.setText(currentTypeBean.tagName);
                        break;
                    case TYPE_TOPIC:
                        tvTtype.setText(currentTypeBean.tagName);
                        break;
                }
                break;
            case REQUEST_COMMUNITY:
                // locationFlag, set in onClick, tells which screen was opened. After
                // LocationActivity, the community is read from the logged-in user whatever the
                // resultCode. After MyCommunityActivity, it is read from the extras only on
                // RESULT_OK.
                if (locationFlag) {
                    String name = LjshApplication.get().getLoginUser().getAttentionCommunityName();
                    currentCommunityId = LjshApplication.get().getLoginUser().getAttentionCommunityId();
                    tvTaddress.setText(name.substring(0, name.length() > 4 ? 4 : name.length()));
                } else {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        String communityName = data.getStringExtra("communityName");
                        String communityId = data.getStringExtra("communityId");
                        tvTaddress.setText(communityName.substring(0, communityName.length() > 4 ? 4 : communityName.length()));
                        currentCommunityId = communityId;
                        // When the user had no community stored yet, the pick is saved through the
                        // host activity.
                        if (TextUtils.isEmpty(mCommunityId)) {
                            ((BaseActivity) getActivity()).updateCommunityIDSQLite(data.getStringExtra("communityName"),
                                    data.getStringExtra("communityId"));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // The keyboard is hidden before the screen closes.
            case R.id.tv_left:
                ((BaseActivity) getActivity()).hideSoftKeyboard(v);
                getActivity().finish();
                break;
            case R.id.tv_right:
                // Publishing goes ahead only when TimeUtil.isClick returns true.
                if (TimeUtil.isClick()) {
                    switch (currentType) {
                        case TYPE_ACTIVE:
                            LeAnalytics.onEvent(getActivity(), "event_publish_active");
                            publishActive();
                            break;
                        case TYPE_TOPIC:
                            LeAnalytics.onEvent(getActivity(), "event_publish_market_post");
                            publisTopic();
                            break;
                    }
                }
                break;
            case R.id.start_time:
                LeAnalytics.onEvent(getActivity(), "event_choose_active_start_time");
                // Set before the dialog is shown or built, so onSelect(Date) writes to the start
                // label.
                timeType = 1;
                if (timeDialog == null) {
                    timeDialog = new TimePickerDialog(getActivity(), timeType);
                    timeDialog.setListener(this);
                } else {
                    // Presets the picker from the start label, or from the end label when the
                    // start is empty.
                    setSelectTime(tvStartTime.getText().toString(), tvEndTime.getText().toString());
                }
                break;
            case R.id.end_time:
                LeAnalytics.onEvent(getActivity(), "event_choose_active_end_time");
                String startTime = tvStartTime.getText().toString();
                // An end time can be picked only after a real start time, not while the label
                // still shows the active_start_time prompt.
                if (!TextUtils.isEmpty(startTime) && !startTime.equals(getString(R.string.active_start_time))) {
                    timeType = 2;
                    if (timeDialog == null) {
                        timeDialog = new TimePickerDialog(getActivity(), timeType);
                        timeDialog.setListener(this);
                    } else {
                        // Presets the picker from the end label, falling back to the chosen start
                        // time.
                        setSelectTime(tvEndTime.getText().toString(), startTime);
                    }
                } else {
                    ToastUtil.show(getActivity(), R.string.start_time_not_empty);
                }
                break;
            case R.id.action_type:
                LeAnalytics.onEvent(getActivity(), "event_choose_active_type_from_active");
                // The fragment is added once and afterwards only shown, so its list state is kept
                // between taps. commitAllowingStateLoss lets the transaction run even after the
                // activity has saved its state, at the cost of it not being restored.
                if (actTypeFragment == null) {
                    actTypeFragment = CategoryListFragment.newInstance(MODEL_ACTIVE);
                    actTypeFragment.setTargetFragment(this, REQUEST_TYPE);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, actTypeFragment).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().show(actTypeFragment).commitAllowingStateLoss();
                }
                break;
            case R.id.choose_type:
                LeAnalytics.onEvent(getActivity(), "event_choose_type_from_market_post");
                if (topTypeFragment == null) {
                    topTypeFragment = CategoryListFragment.newInstance(MODEL_TOPIC);
                    topTypeFragment.setTargetFragment(this, REQUEST_TYPE);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, topTypeFragment).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().show(topTypeFragment).commitAllowingStateLoss();
                }
                break;
            case R.id.choose_address:
                LeAnalytics.onEvent(getActivity(), "event_choose_community_from_market_post");
                i = new Intent();
                // Users without a stored community go to LocationActivity. Others go to
                // MyCommunityActivity, which is given REQUEST_COMMUNITY as its "from" extra.
                if (TextUtils.isEmpty(mCommunityName)) {
                    i.setClass(getActivity(), LocationActivity.class);
                    locationFlag = true;
                } else {
                    locationFlag = false;
                    i.setClass(getActivity(), MyCommunityActivity.class);
                    i.putExtra("from", REQUEST_COMMUNITY);
                }
                startActivityForResult(i, REQUEST_COMMUNITY);
                break;
        }
    }

    /**
     * True while the community request went to LocationActivity; onActivityResult uses it to
     * choose how to read the result.
     */
    private boolean locationFlag = false;

    /**
     * Presets the picker with the first non-empty of the two strings; when both are empty, the
     * picker keeps its own position. It then opens the dialog for the current timeType.
     */
    private void setSelectTime(String timeHead, String timeBack) {
        String timeStr = null;
        if (!TextUtils.isEmpty(timeHead)) {
            timeStr = timeHead;
        } else if (!TextUtils.isEmpty(timeBack)) {
            timeStr = timeBack;
        }
        if (!TextUtils.isEmpty(timeStr)) {
            timeDialog.setPicker(timeStr);
        }
        timeDialog.showDialog(timeType);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its toast. For example, a
     * one-character title passes the empty check but fails title_too_short. The phone is optional,
     * but when given it must pass RegExpTool.matchPhoneNum. After all checks pass, the loading
     * dialog opens and photos are uploaded first; with no photos, the request goes out at once
     * with an empty URL string.
     */
    private void publishActive() {
        String title = actTitle.getText().toString();
        String content = edContent.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();
        ArrayList<String> urls = mAdapter.getUrls();
        String phone = actPhone.getText().toString();
        String address = actAddress.getText().toString();
        String type = actType.getText().toString();

        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(getActivity(), R.string.act_title_not_empty);
        } else if (title.length() < 2) {
            ToastUtil.show(getActivity(), R.string.title_too_short);
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), R.string.act_content_not_empty);
        } else if (TextUtils.isEmpty(startTime) || startTime.equals(getString(R.string.active_start_time))) {
            ToastUtil.show(getActivity(), R.string.start_time_not_empty);
        } else if (TextUtils.isEmpty(endTime) || endTime.equals(getString(R.string.active_end_time))) {
            ToastUtil.show(getActivity(), R.string.end_time_not_empty);
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.show(getActivity(), R.string.act_address_not_empty);
        } else if (!TextUtils.isEmpty(phone) && !RegExpTool.matchPhoneNum(phone)) {
            ToastUtil.show(getActivity(), R.string.phone_not_right);
        } else if (TextUtils.isEmpty(type) || currentTypeBean == null) {
            ToastUtil.show(getActivity(), R.string.type_not_empty);
        } else {
            ((BaseActivity) getActivity()).showLoadingDialog(R.string.publishing);
            if (urls.isEmpty()) {
                requestActive("");
            } else {
                upLoad(urls);
            }
        }
    }

    /**
     * Needs content, a community id and a category, in that order, then follows the same
     * upload-then-request order as publishActive.
     */
    private void publisTopic() {
        String content = edContent.getText().toString();
        ArrayList<String> urls = mAdapter.getUrls();
        String type = tvTtype.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), R.string.publish_content_not_empty);
        } else if (TextUtils.isEmpty(currentCommunityId)) {
            ToastUtil.show(getActivity(), R.string.please_choose_community);
        } else if (TextUtils.isEmpty(type) || currentTypeBean == null) {
            ToastUtil.show(getActivity(), R.string.type_not_empty);
        } else {
            ((BaseActivity) getActivity()).showLoadingDialog(R.string.publishing);
            if (!urls.isEmpty()) {
                upLoad(urls);
            } else {
                requestTopic("");
            }
        }
    }

    /**
     * Each local path is passed through BitmapUtil.rotateImage, and all resulting files go up in
     * one request. The returned image URLs are then handed to the request for the current post
     * kind.
     */
    private void upLoad(ArrayList<String> urls) {
        List<File> list = new ArrayList<>();
        File file;
        for (String url : urls) {
            file = BitmapUtil.rotateImage(LjshApplication.get(), url);
            list.add(file);
        }
        HttpApi.uploadFile(new IResponseCallback<FileUpLoadBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(FileUpLoadBean fileBean) {
                if (fileBean != null && fileBean.boolStatus) {
                    StringBuilder builder = new StringBuilder();
                    // Joins the URLs in the order the server returned them, with no trailing
                    // comma. Three images give "a,b,c", with two commas.
                    for (int i = 0; i < fileBean.data.size(); i++) {
                        builder.append(fileBean.data.get(i).imgUrl);
                        if (i != fileBean.data.size() - 1) {
                            builder.append(",");
                        }
                    }
                    switch (currentType) {
                        case TYPE_ACTIVE:
                            requestActive(builder.toString());
                            break;
                        case TYPE_TOPIC:
                            requestTopic(builder.toString());
                            break;
                    }
                } else {
                    ((BaseActivity) getActivity()).dismissLoadingDialog();
                    ToastUtil.show(getActivity(), R.string.upload_fail);
                }
            }

            @Override
            public void onError(Exception e) {
                // The network error dialog is shown only while the fragment is still attached to
                // an activity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        }, list);
    }

    /**
     * Reads the fields again at send time, so edits made during the upload are included.
     * currentTypeBean is non-null here because publishActive checked it before the upload.
     */
    private void requestActive(String urls) {
        String title = actTitle.getText().toString();
        String content = edContent.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();
        String address = actAddress.getText().toString();
        String phone = actPhone.getText().toString();
        HttpApi.requestPublishActive(mToken, content, urls, currentTypeBean.id, address, title, phone, startTime, endTime,
                new IResponseCallback<BaseBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(BaseBean bean) {
                        ((BaseActivity)getActivity()).dismissLoadingDialog();
                        // A null response gets the generic publish_fail toast; a false boolStatus
                        // shows the server's own message.
                        if (bean != null) {
                            if(bean.boolStatus){
                                ToastUtil.show(getActivity(), R.string.publish_success);
                                // RESULT_OK tells the screen that opened this one that a post was
                                // created.
                                getActivity().setResult(Activity.RESULT_OK, null);
                                getActivity().finish();
                            }else{
                                ToastUtil.show(getActivity(), bean.message);
                            }
                        } else {
                            ToastUtil.show(getActivity(), R.string.publish_fail);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ((BaseActivity) getActivity()).netErrorDialog(e);
                    }
                });
    }

    /**
     * Sends the content, the joined image URLs (empty when there are none), the category id and
     * the community id. Like requestActive, it relies on the checks made in publisTopic.
     */
    private void requestTopic(String urls) {
        String content = edContent.getText().toString();
        HttpApi.requestPublishTopic(mToken, content, urls, currentTypeBean.id, currentCommunityId,
                new IResponseCallback<BaseBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(BaseBean bean) {
                        // The dialog is dismissed only while attached, because the response may
                        // arrive after the user has left the screen.
                        if (getActivity() != null) {
                            ((BaseActivity)getActivity()).dismissLoadingDialog();
                        }
                        if (bean != null) {
                            if (bean.boolStatus) {
                                ToastUtil.show(getActivity(), R.string.publish_success);
                                getActivity().setResult(Activity.RESULT_OK, null);
                                getActivity().finish();
                            } else {
                                ToastUtil.show(getActivity(), bean.message);
                            }
                        } else {
                            ToastUtil.show(getActivity(), R.string.publish_fail);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).netErrorDialog(e);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(edContent != null){
            edContent.addTextChangedListener(null);
        }
        if(actTitle != null) {
            actTitle.addTextChangedListener(null);
        }
        if(actAddress != null){
            actAddress.addTextChangedListener(null);
        }
    }
}
