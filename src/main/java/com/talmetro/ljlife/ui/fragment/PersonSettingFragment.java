/*
 * Shows either a settings screen or a personal-info screen in one fragment, chosen by the "type"
 * argument, which decides which of two ViewStubs is inflated. On the info screen an avatar change
 * runs through several callbacks: a click opens PhotoChooseDialog, onSelect checks a permission
 * and starts the camera or gallery through Crop, onActivityResult hands the image to beginCrop,
 * and handleCrop passes the cropped file to upLoad. upLoad then chains into requestUploadIcon,
 * which shows the new image and saves its URL in SharedPrefs. mCameraImgUri and outputUri are
 * shared across these steps, and the capture file is deleted once a crop succeeds. The settings
 * screen opens web pages, checks for a new version, and logs out by clearing stored preferences.
 */
package com.talmetro.ljlife.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.LeAnalytics;
import com.app.common.util.StorageUtil;
import com.app.common.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.FileUpLoadBean;
import com.talmetro.ljlife.bean.UpdateVersionBean;
import com.talmetro.ljlife.bean.UserDetailBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.CreatQRActivity;
import com.talmetro.ljlife.ui.activity.ModifyNickNameActivity;
import com.talmetro.ljlife.ui.activity.ModifyPwdActivity;
import com.talmetro.ljlife.ui.crop.Crop;
import com.talmetro.ljlife.ui.dialog.PhotoChooseDialog;
import com.talmetro.ljlife.ui.dialog.UpdateVersionDialog;
import com.talmetro.ljlife.ui.view.CircleImageView;
import com.talmetro.ljlife.util.AppUtil;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens both to clicks on its own rows and to the choice made in PhotoChooseDialog, so onClick
 * and onSelect are the two entry points for user actions.
 */
public class PersonSettingFragment extends BaseFragment implements
        View.OnClickListener, PhotoChooseDialog.PhotoChooseListener {

    /**
     * TYPE_SET and TYPE_INFO are the only values initView acts on; any other type inflates neither
     * stub and leaves only the title bar.
     */
    public static final int TYPE_SET = 1;
    public static final int TYPE_INFO = 2;
    /**
     * Request code for the nickname screen; onActivityResult matches it to read the returned
     * "nick" extra.
     */
    public static final int REQUEST_NICK = 4;
    private int type;
    private TextView tvTitle;
    private TextView tvNickName;
    private CircleImageView avatar;
    private PhotoChooseDialog chooseDialog;
    /**
     * Destination of the current crop, replaced with a new timestamped file on every beginCrop
     * call.
     */
    private Uri outputUri;
    /**
     * File the camera is asked to write to; it may be replaced by the URI the camera returns, and
     * it is deleted and cleared after a successful crop.
     */
    private Uri mCameraImgUri;
    /**
     * Kept after the first update check so later checks reuse the same dialog.
     */
    private UpdateVersionDialog updateDialog;

    public static PersonSettingFragment newInstance(int type) {
        return newInstance(type, null);
    }

    /**
     * The bean is stored under "detail" only when it is non-null, so the one-argument overload
     * leaves that key out.
     */
    public static PersonSettingFragment newInstance(int type, UserDetailBean bean) {
        PersonSettingFragment fragment = new PersonSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (bean != null){
            bundle.putSerializable("detail", bean);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createView(inflater, container, savedInstanceState, R.layout.fragment_person_center);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are expected to come from newInstance; without them getArguments() is null and
        // this line throws.
        type = getArguments().getInt("type");
        // The title bar must be set up first, because initSetView and initInfoView write into
        // tvTitle.
        initTile(mFragmentView);
        initView(mFragmentView);
    }

    //图片上传接口
    private void upLoad(String fileUrl) {
        ((BaseActivity) getActivity()).showLoadingDialog();
        // The upload API takes a list, so the single cropped file is wrapped in one.
        List<File> list = new ArrayList<File>();
        File file = new File(fileUrl);
        list.add(file);
        IResponseCallback callback = new IResponseCallback<FileUpLoadBean>() {
            @Override
            public void onStart() {}

            @Override
            public void onFinish(FileUpLoadBean fileUpLoadBean) {
                // On success the loading dialog stays open, because requestUploadIcon dismisses it
                // when its own request ends; a null or failed result dismisses it here.
                if (fileUpLoadBean != null && fileUpLoadBean.boolStatus) {
                    requestUploadIcon(fileUpLoadBean);
                } else {
                    ((BaseActivity) getActivity()).dismissLoadingDialog();
                    ToastUtil.show(getActivity(), R.string.upload_fail);
                }
            }
            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                ((BaseActivity) getActivity()).netErrorDialog(e);
            }
        };
        HttpApi.uploadFile(callback, list);
    }

    private void requestUploadIcon(final FileUpLoadBean fileUpLoadBean) {
        if (fileUpLoadBean != null) {
            // Only the first uploaded entry is used, and its imgUrl is what the server stores; an
            // empty data list would throw here.
            final String userIcon = fileUpLoadBean.data.get(0).imgUrl;
            AppLog.e("userIcon====" + userIcon);
            IResponseCallback callback = new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean != null) {
                        if (baseBean.boolStatus) {
                            // The display URL (showImgUrl) differs from the stored imgUrl, and the
                            // display URL is the one cached locally.
                            String url = fileUpLoadBean.data.get(0).showImgUrl;
                            // Loads through the application context, so the image request does not
                            // depend on the fragment's activity being alive.
                            Glide.with(LjshApplication.get()).load(url).asBitmap()
                                    .placeholder(R.drawable.avatar_default).centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(avatar);
                            // Saving the URL lets initInfoView show this avatar the next time the
                            // info screen opens.
                            SharedPrefs.setUserAvatar(url);
                        } else {
                            if (getActivity() != null) {
                                ToastUtil.show(getActivity(), baseBean.message);
                            }
                        }
                    }
                    // The dialog is dismissed whatever the status, including a null response, as
                    // long as the activity still exists.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        ToastUtil.show(getActivity(), e.getMessage());
                    }
                }
            };
            // Sends the server-side image path together with mToken and mMobile to bind it as the
            // user's avatar.
            HttpApi.requestUploadIcon(callback, mToken, mMobile, userIcon);
        }
    }

    private void initTile(View v) {
        TextView tvLeft = (TextView) v.findViewById(R.id.tv_left);
        tvTitle = (TextView) v.findViewById(R.id.tv_center);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvLeft.setOnClickListener(this);
        // Title text is forced to 20sp, whatever the layout sets.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    private void initView(View v) {
        switch (type) {
            case TYPE_SET:
                ViewStub setStub = (ViewStub) v.findViewById(R.id.setting);
                setStub.inflate();
                initSetView(v);
                break;
            case TYPE_INFO:
                ViewStub infoStub = (ViewStub) v.findViewById(R.id.info);
                infoStub.inflate();
                initInfoView(v);
                break;
            default:
                break;
        }
    }

    private void initSetView(View v) {
        tvTitle.setText(R.string.setting);
        v.findViewById(R.id.rl_agreement).setOnClickListener(this);
        v.findViewById(R.id.rl_about).setOnClickListener(this);
        v.findViewById(R.id.rl_update).setOnClickListener(this);
        View exitView = v.findViewById(R.id.tv_logout);
        exitView.setOnClickListener(this);
        // The logout row is shown only to a logged-in user.
        if (!isLogin()) {
            exitView.setVisibility(View.GONE);
        } else {
            exitView.setVisibility(View.VISIBLE);
        }

    }

    private void initInfoView(View v) {
        // Nickname and avatar come from locally stored preferences, not from the server.
        String nickName = SharedPrefs.getUserNickName();
        String avatarUrl = SharedPrefs.getUserAvatar();
        tvTitle.setText(R.string.mine_info);
        v.findViewById(R.id.rl_avatar).setOnClickListener(this);
        v.findViewById(R.id.rl_nickname).setOnClickListener(this);
        v.findViewById(R.id.rl_psw).setOnClickListener(this);
        v.findViewById(R.id.rl_qr).setOnClickListener(this);
        avatar = (CircleImageView) v.findViewById(R.id.avatar);
        tvNickName = (TextView) v.findViewById(R.id.tv_nickname);
        tvNickName.setText(nickName);
        AppLog.e("加载头像   avatarUrl===" + avatarUrl);
        Glide.with(getActivity()).load(avatarUrl).asBitmap()
                .placeholder(R.drawable.avatar_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatar);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                LeAnalytics.onEvent(getActivity(), "event_modify_user_avart");
                // The first click only builds the dialog and sets its listener; showDialog is
                // called on later clicks.
                if (chooseDialog == null) {
                    chooseDialog = new PhotoChooseDialog(getActivity());
                    chooseDialog.setListener(this);
                } else {
                    chooseDialog.showDialog();
                }
                break;
            case R.id.rl_nickname:
                LeAnalytics.onEvent(getActivity(), "event_modify_user_nickName");
                Intent intentNick = new Intent(getActivity(), ModifyNickNameActivity.class);
                // The current nickname is passed in so the edit screen can prefill it; the new one
                // returns under "nick".
                intentNick.putExtra("nickName", tvNickName.getText().toString());
                startActivityForResult(intentNick, REQUEST_NICK);
                break;
            case R.id.rl_qr:
                LeAnalytics.onEvent(getActivity(), "event_click_qr_code_from_personinfo");
                Intent intentQR = new Intent(getActivity(), CreatQRActivity.class);
                startActivity(intentQR);
                break;
            case R.id.rl_psw:
                LeAnalytics.onEvent(getActivity(), "event_modify_password");
                Intent intent = new Intent(getActivity(), ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_agreement:
                LeAnalytics.onEvent(getActivity(), "event_click_user");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(false, UrlUtil.USERRULE);
                break;
            case R.id.rl_about:
                LeAnalytics.onEvent(getActivity(), "event_click_about_app");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(false, UrlUtil.ABOUT);
                break;
            case R.id.rl_update:
                LeAnalytics.onEvent(getActivity(), "event_check_update");
                checkNewVersion();
                break;
            case R.id.tv_logout:
                LeAnalytics.onEvent(getActivity(), "event_logout");
                //清空sp数据
                SharedPrefs.cleanSpData();
                getActivity().finish();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelect(int type) {
        switch (type) {
            case PhotoChooseDialog.TAKE_PHOTO:
                // Request codes 1 (camera) and 2 (album) must match the cases in
                // onRequestPermissionsResult, which resumes the same action once permission is
                // granted.
                if (requestPermission(Manifest.permission.CAMERA, 1)) {
                    getPortraitFromCamera();
                }
                break;
            case PhotoChooseDialog.CHOOSE_ALBUM:
                if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                    getPortraitFromPhotos();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first permission is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromCamera();
                } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    ToastUtil.show(getActivity(), R.string.open_camera);
                } else {
                    ToastUtil.show(getActivity(), R.string.cancel_take_photo);
                }
                break;
            case 2:
                // For the album, only a denial that still allows a rationale shows a toast; other
                // denials show nothing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromPhotos();
                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    ToastUtil.show(getActivity(), R.string.cancel_choose_album);
                }
                break;
            default:
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Pick and camera results are acted on only when they are RESULT_OK, while crop
            // results are passed on for every result code so that handleCrop can tell error from
            // unreadable.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Crop.REQUEST_PICK) {
                    // 选择图片返回
                    beginCrop(data.getData(), requestCode);
                } else if (requestCode == Crop.REQUEST_CAMERA) {
                    if (null != data && null != data.getData()) {
                        // A URI returned by the camera takes priority; otherwise the file path
                        // chosen in getPortraitFromCamera is kept.
                        mCameraImgUri = data.getData();
                    }
                    // Asks the media scanner to index the captured file before cropping it.
                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    i.setData(mCameraImgUri);
                    getActivity().sendBroadcast(i);
                    beginCrop(mCameraImgUri, requestCode);
                }
            }
            // 裁剪返回
            if (requestCode == Crop.REQUEST_CROP) {
                // Reached with any result code, including cancel, which handleCrop ignores.
                handleCrop(resultCode, data);
            } else if (requestCode == REQUEST_NICK && data != null) {
                String nick = data.getStringExtra("nick");
                tvNickName.setText(nick);
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed, for example when a pick result arrives
            // with null data.
            e.printStackTrace();
        }
    }

    private void beginCrop(final Uri source, final int requestCode) {
        // A timestamped name such as "crop_123456.png" in the ljsh folder keeps each crop from
        // overwriting the previous one.
        outputUri = Uri.fromFile(new File(getCacheDir(), "crop_" + SystemClock.elapsedRealtime() +".png"));
        // Starting the crop is posted to the main looper, so it runs after the current
        // onActivityResult call has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Crop(source)
                        .output(outputUri)
                        .asSquare()
                        .withMaxSize(234, 234)
                        .start(getActivity(), PersonSettingFragment.this);
            }
        });

    }

    /**
     * On success the cropped file is uploaded and the camera capture is deleted. RESULT_ERROR shows
     * the crop error. RESULT_UNREADABLE reopens the same source so another image can be chosen.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // 裁剪照片
            Uri cropOutputPath = Crop.getOutput(result);
            // A null output skips the upload, but the camera capture is still deleted below.
            if (cropOutputPath != null) {
                            upLoad(cropOutputPath.getPath());//图片上传接口
            }
            // 删除
            if (mCameraImgUri != null) {
                File file  = new File(mCameraImgUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                // Clearing the field keeps a later gallery crop from trying to delete an already
                // removed capture.
                mCameraImgUri = null;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            //裁剪出错
            ToastUtil.show(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT);
        }
        else if (resultCode == Crop.RESULT_UNREADABLE) {
            //不支持的图片格式，重新选择
            int lastRequestCode = result.getIntExtra("lastRequestCode", 0);
            // lastRequestCode defaults to 0, which matches neither branch, so nothing is reopened
            // when the extra is missing.
            if (lastRequestCode == Crop.REQUEST_PICK) {
                getPortraitFromPhotos();
            } else if (lastRequestCode == Crop.REQUEST_CAMERA){
                getPortraitFromCamera();
            }
        }
    }

    private void getPortraitFromPhotos() {
        Crop.pickImageFromFile(this);
    }

    private void getPortraitFromCamera() {
        // A new timestamped file, such as "capture_123456.png", is used for each capture;
        // onActivityResult reads this field back.
        mCameraImgUri = Uri.fromFile(new File(getCacheDir(), "capture_"+ String
                .valueOf(SystemClock.elapsedRealtime()) + ".png"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    public File getCacheDir() {
        // Both capture and crop files go into an "ljsh" folder under the storage path, created on
        // first use.
        File file = new File(StorageUtil.getStoragePath(getActivity().getApplicationContext()) + "/ljsh");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void checkNewVersion() {
        String version = AppUtil.getAppVersion(getActivity());
        IResponseCallback callback = new IResponseCallback<UpdateVersionBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(UpdateVersionBean updateVersionBean) {
                if (updateVersionBean != null && updateVersionBean.boolStatus) {
                    // versionFlag decides whether an update is offered, and isMupdatel is passed
                    // on as the force-update setting every time.
                    if (updateVersionBean.data.versionFlag) {
                        // As with the photo dialog, the first check only constructs the dialog,
                        // and showDialog is called on later checks.
                        if (updateDialog == null) {
                            updateDialog = new UpdateVersionDialog(getActivity(), updateVersionBean);
                            updateDialog.setForceUpdate(updateVersionBean.data.isMupdatel);
                        } else {
                            updateDialog.setForceUpdate(updateVersionBean.data.isMupdatel);
                            updateDialog.showDialog();
                        }
                    } else {
                        ToastUtil.show(getActivity(), R.string.no_new_version);
                    }
                } else {
                    // A null or failed response is reported as no new version, just like a
                    // successful reply with versionFlag false.
                    ToastUtil.show(getActivity(), R.string.no_new_version);
                }
            }

            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).netErrorDialog(e);
            }
        };
        // Sends the installed version string so the server can compare it against the latest
        // release.
        HttpApi.requestNewVersion(callback, "appNameOwner", "Android", version);
    }
}
