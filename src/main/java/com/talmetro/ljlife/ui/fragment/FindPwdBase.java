/*
 * Base for the find-password steps: it keeps the host FindPwdActivity, cast once the activity
 * exists, and requires each step to handle clicks and supply getLastBottom.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talmetro.ljlife.ui.activity.FindPwdActivity;

public abstract class FindPwdBase extends Fragment implements View.OnClickListener
{
    public FindPwdActivity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mActivity = (FindPwdActivity) getActivity();
    }

    public abstract int getLastBottom();
}
