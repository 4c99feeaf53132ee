/*
 * Checks the account screens' input rules and how they refuse input. It runs the RegExpTool
 * patterns on sample strings and builds a FormItemLayout from code. It then drives toasts for a
 * badly formed mobile, a wrong password, a wrong captcha and a wrong old password, and checks how
 * a token the server rejects is handled. Each screen test fills fields with the shared type
 * helper, clicks the screen's button and reads the latest toast. Refusals that need the server are
 * polled with waitFor, while local format refusals are asserted at once. Sign-in state is read
 * back from SharedPrefs and from the app's FinalDb.
 */
package com.talmetro.ljlife.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.ui.activity.FindPwdActivity;
import com.talmetro.ljlife.ui.activity.ModifyNickNameActivity;
import com.talmetro.ljlife.ui.activity.ModifyPwdActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment1;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.RegExpTool;
import com.talmetro.ljlife.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of the account screens. */
public class AccountRulesTest extends AppTest {

    @Test
    public void inputRules() {
        // Eleven digits starting with 1 pass; ten digits, a leading 2 or a trailing letter fail.
        assertTrue(RegExpTool.matchPhoneNum("13800000001"));
        assertFalse(RegExpTool.matchPhoneNum("1380000000"));
        assertFalse(RegExpTool.matchPhoneNum("23800000001"));
        assertFalse(RegExpTool.matchPhoneNum("1380000000a"));
        // Letters and digits from 6 to 16 characters pass; 5 or 17 characters, an underscore or
        // Chinese characters fail.
        assertTrue(RegExpTool.matchPwd("abc123") && RegExpTool.matchPwd("abcdefgh12345678"));
        assertFalse(RegExpTool.matchPwd("abc12") || RegExpTool.matchPwd("abcdefgh123456789"));
        assertFalse(RegExpTool.matchPwd("abc_123") || RegExpTool.matchPwd("密码abc123"));
        // Verify codes of 4 and 6 digits pass; 3 digits or a letter fail.
        assertTrue(RegExpTool.matchVerifyCode("1234") && RegExpTool.matchVerifyCode("123456"));
        assertFalse(RegExpTool.matchVerifyCode("123") || RegExpTool.matchVerifyCode("12a4"));
        // A four-character mix of letters and digits passes as a captcha; three characters or a
        // hyphen fail.
        assertTrue(RegExpTool.matchCaptchaCode("AB3d"));
        assertFalse(RegExpTool.matchCaptchaCode("AB3") || RegExpTool.matchCaptchaCode("AB-3"));
        // Chinese characters and letters with digits pass as a nickname; a space or an underscore
        // fails.
        assertTrue(RegExpTool.matchNickName("老张") && RegExpTool.matchNickName("Tom2"));
        assertFalse(RegExpTool.matchNickName("老 张") || RegExpTool.matchNickName("a_b"));
    }

    /** A form item built in code, without a layout's attributes, takes input as an inflated one does. */
    @Test
    public void formItemsBuiltInCode() {
        Context app = RuntimeEnvironment.getApplication();
        // The one-argument constructor still creates the inner EditText, so text set on it reads
        // back unchanged.
        EditText edit = new FormItemLayout(app).getEditText();
        edit.setText(OWNER);
        assertEquals(OWNER, edit.getText().toString());
        // setHintText returns the layout itself, which allows chaining right after the
        // three-argument constructor with a null AttributeSet.
        FormItemLayout styled = new FormItemLayout(app, null, 0).setHintText("请输入手机号");
        assertEquals("请输入手机号", styled.getEditText().getHint().toString());
    }

    @Test
    public void refusalsAreShownAsToasts() {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Ten digits fail the local format check, so the toast is asserted with no wait for the
        // server.
        type(signIn, R.id.fil_account, "1380000000");
        type(signIn, R.id.fil_pwd, PASSWORD);
        signIn.findViewById(R.id.cpb_sign_in).performClick();
        assertEquals(signIn.getString(R.string.mobile_format), ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.fil_account, OWNER);
        type(signIn, R.id.fil_pwd, "abc999");
        signIn.findViewById(R.id.cpb_sign_in).performClick();
        // A well-formed but wrong password is sent to the server, and the refusal arrives later,
        // hence the wait.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        // No stored mobile means the refused attempt left nobody signed in.
        assertNull(SharedPrefs.getString("mobile"));

        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.fil_phone_num, OWNER);
        type(find, R.id.fil_captcha_code, "0000"); // the server's captchas have no 0
        find.findViewById(R.id.cpb_verify).performClick();
        waitFor(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on its first step after the refusal.
        assertTrue(find.getSupportFragmentManager().findFragmentById(R.id.scroll_view) instanceof FindPwdFragment1);

        // The old-password check needs a signed-in user, so OWNER signs in first.
        signIn(OWNER, PASSWORD);
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.fil_account, "abc999");
        type(modify, R.id.fil_new_pwd, "xyz789");
        modify.findViewById(R.id.cpb_commit).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
    }

    /** BaseActivity.netErrorDialog: a /st/ request refused for its token leads to SignInActivity, the user cleared. */
    @Test
    public void staleTokenSendsTheUserToSignIn() {
        signIn(OWNER, PASSWORD);
        UserBean user = LjshApplication.get().getLoginUser();
        user.setToken("stale");
        // The changed token is written back through FinalDb.update, so the stored user row carries
        // it as well.
        LjshApplication.get().mFinalDb.update(user);
        Activity nick = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.ed_nick)).setText("老张");
        nick.findViewById(R.id.tv_right).performClick();
        // The wait ends when the stored mobile is cleared, which is the sign-out; the toast and
        // the started activity are checked only after that.
        waitFor(() -> SharedPrefs.getString("mobile") == null);
        assertEquals(nick.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast());
        // The started intent is read from the nickname screen's shadow, so it is that screen that
        // sends the user to SignInActivity.
        assertEquals(SignInActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
        assertNull(LjshApplication.get().getLoginUser());
        // Both the in-memory login user and the FinalDb row keyed by the mobile are gone.
        assertNull(LjshApplication.get().mFinalDb.findById(OWNER, UserBean.class));
    }
}
