/*
 * Signs OWNER in and checks what the sign-in writes: the push alias, the stored mobile and the
 * FinalDb user row with its attention community id.
 */
package com.talmetro.ljlife.account;

import static org.junit.Assert.assertEquals;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.util.SharedPrefs;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

public class SignInTest extends AppTest {
    @Test
    public void signInStoresTheUser() {
        // Cleared first, so the assertion proves that this sign-in set the alias.
        JPushInterface.alias = null;
        signIn(OWNER, PASSWORD);
        assertEquals(OWNER, JPushInterface.alias);
        assertEquals(OWNER, SharedPrefs.getString("mobile"));
        UserBean saved = LjshApplication.get().mFinalDb.findById(OWNER, UserBean.class);
        assertEquals("9bf278c65b114aa3bb0f7e22b4d7eb05", saved.getAttentionCommunityId());
    }
}
