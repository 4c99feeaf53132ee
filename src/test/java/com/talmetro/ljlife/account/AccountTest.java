/*
 * Walks the account flows through real activities backed by the test server. The flows are
 * registering with an SMS code, the three-step password reset, the 我的 tab header, the settings and
 * info pages, changing avatar, nickname and password, the QR card and logging out. Screens are
 * chained the way a user moves between them: a click starts an activity, next() drains the started
 * intents, and the last one is built with Robolectric. Each screen therefore gets the extras the
 * app really put in its intent. Captcha and SMS codes are obtained through logged with a prefix
 * naming the device or the mobile, and server answers are awaited with waitFor.
 */
package com.talmetro.ljlife.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.DeviceUtil;
import com.app.common.util.StorageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.ui.activity.CreatQRActivity;
import com.talmetro.ljlife.ui.activity.FindPwdActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.ModifyNickNameActivity;
import com.talmetro.ljlife.ui.activity.ModifyPwdActivity;
import com.talmetro.ljlife.ui.activity.PersonCenterActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.activity.SignUpActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.ui.crop.CropImageActivity;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment1;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment2;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment3;
import com.talmetro.ljlife.ui.fragment.MyFragment;
import com.talmetro.ljlife.ui.fragment.PersonSettingFragment;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens: registering, finding the password, the 我的 tab's pages, avatar, nickname, password, QR card
 * and logging out; tests that change a user's data use a newly registered one.
 */
public class AccountTest extends AppTest {

    @Test
    public void registerWithSmsCode() {
        String mobile = newMobile();
        Activity signIn = register(mobile);
        // The sign-in screen that led to sign-up must be finishing after a successful
        // registration.
        assertTrue(signIn.isFinishing());
        assertEquals(mobile, SharedPrefs.getString("mobile"));
        UserBean saved = LjshApplication.get().mFinalDb.findById(mobile, UserBean.class);
        // A non-empty token in the FinalDb row keyed by the new mobile shows the server's answer
        // was saved.
        assertFalse(TextUtils.isEmpty(saved.getToken()));
    }

    @Test
    public void findPasswordInThreeSteps() {
        String mobile = newMobile();
        register(mobile);
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_forgot_pwd).performClick();
        // The intent from the forgot-password link is fetched with next(), so FindPwdActivity gets
        // exactly the extras SignInActivity put in it.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, next()).setup().get();
        ImageView captcha = find.findViewById(R.id.iv_captcha_code);
        // Waits until the captcha image is set before the code for this device is looked up.
        waitFor(() -> captcha.getDrawable() != null);
        type(find, R.id.fil_phone_num, mobile);
        // The lookup prefix carries the same device ID the screen reports through
        // DeviceUtil.getDevID.
        type(find, R.id.fil_captcha_code, logged("Captcha code for " + DeviceUtil.getDevID(find) + ": "));
        find.findViewById(R.id.cpb_verify).performClick();
        waitFor(() -> step(find) instanceof FindPwdFragment2);
        // Cleared so that the verifycode toast awaited next cannot be one left over from an
        // earlier step.
        ShadowToast.reset();
        find.findViewById(R.id.tv_verify_code).performClick();
        waitFor(() -> find.getString(R.string.verifycode).equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.fil_verify_code, logged("SMS code for " + mobile + ": "));
        find.findViewById(R.id.cpb_verify).performClick();
        waitFor(() -> step(find) instanceof FindPwdFragment3);
        type(find, R.id.fil_new_pwd, "xyz789");
        find.findViewById(R.id.cpb_commit).performClick();
        // The screen finishes once the new password is accepted; signing in with it then proves
        // the change took effect.
        waitFor(find::isFinishing);
        signIn(mobile, "xyz789");
        assertEquals(mobile, SharedPrefs.getString("mobile"));
    }

    /** Step 3 answered "验证码已失效" (FindPwdFragment3): back to step 1. */
    @Test
    public void staleResetCodeGoesBackToStepOne() {
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // step3 jumps straight to the third fragment with a code the server does not accept.
        find.step3(NEWCOMER, "stale");
        waitFor(() -> step(find) instanceof FindPwdFragment3);
        type(find, R.id.fil_new_pwd, "xyz789");
        find.findViewById(R.id.cpb_commit).performClick();
        // The screen goes back to the first fragment instead of finishing.
        waitFor(() -> step(find) instanceof FindPwdFragment1);
        assertEquals("验证码已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
    }

    /** Turned (recreated) at step 2, the screen holds one step, the first. */
    @Test
    public void recreatedFindPasswordHoldsOneStep() {
        ActivityController<FindPwdActivity> controller = Robolectric.buildActivity(FindPwdActivity.class).setup();
        controller.get().step2(NEWCOMER);
        // Runs posted main-thread work, such as a pending fragment commit, before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears the activity down and builds it again from its saved state; the assertion
        // then requires the container to hold FindPwdFragment1.
        FindPwdActivity find = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(find) instanceof FindPwdFragment1);
    }

    @Test
    public void profileHeaderShowsLoginButtonOrUser() {
        View my = myTab();
        // With nobody signed in, the login button shows and the info block is INVISIBLE, so it
        // still takes up its space.
        assertEquals(View.VISIBLE, my.findViewById(R.id.bt_login).getVisibility());
        assertEquals(View.INVISIBLE, my.findViewById(R.id.rl_info).getVisibility());
        my.findViewById(R.id.bt_login).performClick();
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());

        signIn(OWNER, PASSWORD);
        my = myTab();
        // After sign-in the button is GONE and the header shows the nickname, which is also cached
        // in SharedPrefs.
        assertEquals(View.GONE, my.findViewById(R.id.bt_login).getVisibility());
        assertEquals("老张", ((TextView) my.findViewById(R.id.name)).getText().toString());
        assertEquals("老张", SharedPrefs.getUserNickName());
    }

    @Test
    public void leavingBeforeTheHeaderFailsIsSafe() {
        signIn(OWNER, PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.lyt_my).performClick();
        settle();
        // server.down(true) is called before the lifecycle is driven to destroy, so a failing
        // header reply can only arrive after the activity is gone. The test passes when the final
        // settle completes without an exception.
        server.down(true);
        main.pause().resume().pause().stop().destroy(); // back on the 我的 tab, and gone before its header fails
        settle();
    }

    @Test
    public void settingsAndInfoPagesOpenFromMyTab() {
        signIn(OWNER, PASSWORD);
        View my = myTab();
        // Both bt_set and the avatar open PersonCenterActivity; the title text tells which page
        // each intent asked for.
        my.findViewById(R.id.bt_set).performClick();
        Activity settings = Robolectric.buildActivity(PersonCenterActivity.class, next()).setup().get();
        assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_center)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
        my.findViewById(R.id.avatar).performClick();
        Activity info = Robolectric.buildActivity(PersonCenterActivity.class, next()).setup().get();
        assertEquals("个人信息", ((TextView) info.findViewById(R.id.tv_center)).getText().toString());
        assertEquals("老张", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void changeAvatar() throws Exception {
        register(newMobile());
        Activity info = personCenter(PersonSettingFragment.TYPE_INFO);
        info.findViewById(R.id.rl_avatar).performClick();
        // Granted before the album button is tapped, so that tap goes on to start the pick intent
        // checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(info.getCacheDir(), "photo.png");
        // A blank 400×300 PNG is written to the cache directory, and its file URI is returned as
        // the picked photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idling lets the pick result be handled and the crop activity be started before next()
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropIntent = next();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        // The crop screen's confirm button is found by its text 确定, and the first match is
        // clicked.
        crop.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The crop activity's result code and intent are handed back to the info page as the
        // answer to the crop request.
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Waits until SharedPrefs holds an avatar URL; the uploaded image is then fetched from
        // that URL.
        waitFor(() -> SharedPrefs.getUserAvatar() != null);
        // the server keeps the 234 px square the crop made
        BufferedImage uploaded = ImageIO.read(new URL(SharedPrefs.getUserAvatar()));
        assertEquals(234, uploaded.getWidth());
        assertEquals(234, uploaded.getHeight());
    }

    @Test
    public void changeNickname() {
        register(newMobile());
        Activity info = personCenter(PersonSettingFragment.TYPE_INFO);
        info.findViewById(R.id.rl_nickname).performClick();
        Intent edit = next();
        Activity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, edit).setup().get();
        ((EditText) nick.findViewById(R.id.ed_nick)).setText("");
        nick.findViewById(R.id.tv_right).performClick();
        // Asserted with no wait, so an empty nickname is refused by the screen itself.
        assertEquals("请输入中文、英文、数字", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.ed_nick)).setText("新邻居");
        nick.findViewById(R.id.tv_right).performClick();
        waitFor(nick::isFinishing);
        // The nickname screen's result is handed back to the info page, which must show the new
        // name without further waiting.
        shadowOf(info).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新邻居", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        // The cached nickname is checked only after the 我的 tab has been opened and its header
        // awaited.
        myTab();
        assertEquals("新邻居", SharedPrefs.getUserNickName());
    }

    @Test
    public void changePassword() {
        String mobile = newMobile();
        register(mobile);
        Activity info = personCenter(PersonSettingFragment.TYPE_INFO);
        info.findViewById(R.id.rl_psw).performClick();
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class, next()).setup().get();
        // On this screen fil_account takes the current password and fil_new_pwd the new one.
        type(modify, R.id.fil_account, PASSWORD);
        type(modify, R.id.fil_new_pwd, "xyz789");
        modify.findViewById(R.id.cpb_commit).performClick();
        waitFor(modify::isFinishing);
        // Clearing SharedPrefs removes the stored mobile, so the assertion after signIn reflects
        // only the new sign-in.
        SharedPrefs.cleanSpData();
        signIn(mobile, "xyz789");
        assertEquals(mobile, SharedPrefs.getString("mobile"));
    }

    @Test
    public void qrCardEncodesTheMobile() throws Exception {
        signIn(OWNER, PASSWORD);
        myTab().findViewById(R.id.qr_code).performClick();
        Activity qr = Robolectric.buildActivity(CreatQRActivity.class, next()).setup().get();
        ImageView image = qr.findViewById(R.id.img_qr);
        waitFor(() -> image.getDrawable() != null);
        assertEquals("老张", ((TextView) qr.findViewById(R.id.tv_user)).getText().toString());
        // The qr.jpg written to the app's storage path is read back with ImageIO and decoded with
        // ZXing; the text must be the owner's mobile.
        BufferedImage file = ImageIO.read(new File(StorageUtil.getStoragePath(qr), "qr.jpg"));
        int w = file.getWidth(), h = file.getHeight();
        // getRGB with scan width w returns packed ARGB ints row by row, the layout
        // RGBLuminanceSource expects.
        RGBLuminanceSource pixels = new RGBLuminanceSource(w, h, file.getRGB(0, 0, w, h, null, 0, w));
        assertEquals(OWNER, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText());
    }

    @Test
    public void logOutClearsTheUser() {
        signIn(OWNER, PASSWORD);
        Activity settings = personCenter(PersonSettingFragment.TYPE_SET);
        settings.findViewById(R.id.tv_logout).performClick();
        // Checked right after the click with no wait, so logout finishes the page and clears the
        // user without a server round trip.
        assertTrue(settings.isFinishing());
        assertNull(SharedPrefs.getString("mobile"));
        assertNull(LjshApplication.get().getLoginUser());
        assertNull(LjshApplication.get().mFinalDb.findById(OWNER, UserBean.class));
    }

    @Test
    public void agreementAndAboutPages() {
        Activity settings = personCenter(PersonSettingFragment.TYPE_SET);
        // Nobody is signed in here, so the logout row is GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
        settings.findViewById(R.id.rl_agreement).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Each page's URL travels in the extra_url extra of the WebViewActivity intent.
        assertEquals(UrlUtil.USERRULE, web.getStringExtra("extra_url"));
        settings.findViewById(R.id.rl_about).performClick();
        assertEquals(UrlUtil.ABOUT, next().getStringExtra("extra_url"));
    }

    private static String newMobile() {
        // 137 followed by eight zero-padded digits from 0 to 99999999; for example, 42 gives
        // 13700000042. Repeating an earlier number is possible, with odds of one in 100000000.
        return String.format("137%08d", new Random().nextInt(100000000));
    }

    /** Registers through SignInActivity's 注册 link, as the user does; returns the sign-in screen. */
    private static Activity register(String mobile) {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_sign_up).performClick();
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, next()).setup().get();
        type(signUp, R.id.fil_phone_num, mobile);
        signUp.findViewById(R.id.tv_verify_code).performClick();
        // Waits for the verifycode toast before the SMS code for this mobile is looked up.
        waitFor(() -> signUp.getString(R.string.verifycode).equals(ShadowToast.getTextOfLatestToast()));
        type(signUp, R.id.fil_pwd, PASSWORD);
        type(signUp, R.id.fil_verify_code, logged("SMS code for " + mobile + ": "));
        signUp.findViewById(R.id.cpb_sign_up).performClick();
        // Sign-up finishes its own screen on success; the caller gets back the sign-in screen it
        // started from.
        waitFor(signUp::isFinishing);
        return signIn;
    }

    /** MainActivity's 我的 tab once its header has the server's answer (or shows the login button). */
    private static View myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lyt_my).performClick();
        // Idling commits the tab switch, so MyFragment is among the fragment manager's fragments.
        shadowOf(Looper.getMainLooper()).idle();
        View my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the view of the last MyFragment found; my stays null if none is
            // attached.
            my = f instanceof MyFragment ? f.getView() : my;
        }
        // Ready when nobody is signed in or the avatar URL has been cached.
        waitFor(() -> LjshApplication.get().getLoginUser() == null || SharedPrefs.getUserAvatar() != null);
        next(); // drops what the home tab started (LocationActivity when no community is chosen)
        return my;
    }

    private static Activity personCenter(int type) {
        return Robolectric.buildActivity(PersonCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonCenterActivity.class).putExtra("type", type)).setup().get();
    }

    private static Fragment step(FindPwdActivity find) {
        // The fragment in the scroll_view container is the current reset step.
        return find.getSupportFragmentManager().findFragmentById(R.id.scroll_view);
    }

    /** The activity the app started last. */
    private static Intent next() {
        // Drains every intent queued on the application's shadow and returns the last one, or null
        // if none was queued. Earlier intents are dropped, so a second call with nothing new
        // started returns null.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }
}
