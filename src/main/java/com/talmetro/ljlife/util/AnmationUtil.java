/*
 * Starts a 500 ms keyframe animation in its constructor. The animation moves the first three
 * children of a RelativeLayout along translation paths, after making them visible. All three paths
 * begin at (-40, 100) and reach (80, -100) a quarter of the way in. The three builder methods
 * differ in how far each child goes after that. The class extends Animation but does all of its
 * work through an AnimatorSet, and the layout must have at least three children.
 */
package com.talmetro.ljlife.util;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.app.common.util.UIUtil;

public class AnmationUtil extends Animation {
	private Context mContext;
	
	public AnmationUtil(RelativeLayout view, Context context) {
		mContext = context;
		// getChildAt returns null for an index past the last child, so with fewer than three
		// children this ends in a NullPointerException.
		view.getChildAt(0).setVisibility(View.VISIBLE);
		view.getChildAt(1).setVisibility(View.VISIBLE);
		view.getChildAt(2).setVisibility(View.VISIBLE);

		AnimatorSet set = new AnimatorSet();
		// Each play(...).with(...) pair starts together, and nothing orders one pair after the
		// other, so every animator starts at once. setDuration then gives each child animator 500
		// ms.
		set.play(objectAnmationOne(view.getChildAt(0))).with(objectAnmationTwo(view.getChildAt(1)));
		set.play(objectAnmationTwo(view.getChildAt(1))).with(objectAnmationThree(view.getChildAt(2)));
		set.setDuration(500).start();
	}

	public ObjectAnimator objectAnmationOne(View view) {
		UIUtil.getScreenWidth(mContext);
		// Fractions run from 0 to 1 over the duration, and values are translation offsets in
		// pixels. This path peaks at y -260 halfway through and ends at (660, -100).
		Keyframe k0 = Keyframe.ofFloat(0, (float)-40);
		Keyframe k1 = Keyframe.ofFloat((float).25, (float)80);
		Keyframe k2 = Keyframe.ofFloat((float).5, (float)360);
		Keyframe k3 = Keyframe.ofFloat((float).75, (float)520);
		Keyframe k4 = Keyframe.ofFloat(1, (float) 660);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", k0, k1, k2, k3, k4);

		Keyframe k00 = Keyframe.ofFloat(0, (float)100);
		Keyframe k11 = Keyframe.ofFloat((float).25, (float)-100);
		Keyframe k22 = Keyframe.ofFloat((float).5, (float)-260);
		Keyframe k33 = Keyframe.ofFloat((float).75, (float)-120);
		Keyframe k44 = Keyframe.ofFloat(1, (float) -100);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", k00, k11, k22, k33, k44);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
	}

	public ObjectAnimator objectAnmationTwo(View view) {
		// This path climbs to (380, -260) at the end instead of coming back down.
		Keyframe k0 = Keyframe.ofFloat(0, (float)-40);
		Keyframe k1 = Keyframe.ofFloat((float).25, (float)80);
		Keyframe k2 = Keyframe.ofFloat(1, (float)380);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX",k0, k1, k2);

		Keyframe k00 = Keyframe.ofFloat(0, (float)100);
		Keyframe k11 = Keyframe.ofFloat((float).25, (float)-100);
		Keyframe k22 = Keyframe.ofFloat(1, (float)-260);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", k00, k11, k22);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
	}

	public ObjectAnimator objectAnmationThree(View view) {
		// Only keyframes at 0 and 0.25 are given, so this child's path is defined only up to (80,
		// -100).
		Keyframe k0 = Keyframe.ofFloat(0, (float)-40);
		Keyframe k1 = Keyframe.ofFloat((float).25, (float)80);
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX",k0, k1);

		Keyframe k00 = Keyframe.ofFloat(0, (float)100);
		Keyframe k11 = Keyframe.ofFloat((float).25, (float)-100);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", k00, k11);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
	}

}
