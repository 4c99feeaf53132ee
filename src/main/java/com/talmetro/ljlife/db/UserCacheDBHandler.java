/*
 * Keeps the Context passed to its constructor; saveUserBean is synchronized and returns false, and
 * updataUser acts only on a non-null bean whose boolStatus is true.
 */
package com.talmetro.ljlife.db;

import android.content.ContentValues;
import android.content.Context;

import com.talmetro.ljlife.bean.SignUpBean;

/***********************************************
 * 用户信息缓存
 *
 **********************************************/
public class UserCacheDBHandler {

    private Context mContext;

    public UserCacheDBHandler(Context cxt) {
        mContext = cxt;
    }

    /**
     * 保存用户bean
     *
     * @return 是否保存成功
     */
    public synchronized boolean saveUserBean() {
      return false;
    }

    public void updataUser(SignUpBean userBean) {
        if (userBean != null && userBean.boolStatus) {
            new ContentValues();
        }

    }

}
