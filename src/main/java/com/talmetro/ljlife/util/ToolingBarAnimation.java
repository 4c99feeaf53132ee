/*
 * Animates a list of menu button views in and out from below the menu image. The expand method
 * slides each view up into place and shows it; the collapse method slides each view back down and
 * hides it when its own animation ends. Each method also starts an animation resource on the menu
 * image. Both write the shared static xOffset for each index before building that view's
 * TranslateAnimation, so whatever one call leaves there is what the next call starts from.
 */
package com.talmetro.ljlife.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.talmetro.ljlife.R;

import java.util.List;

/**
 * 底部菜单按钮的展开、收起动画
 */
public class ToolingBarAnimation {
    //成员变量
    private static int xOffset = 15;     //x轴的偏移量，值越大偏移距离越大；数值，可以控制正负值，如果是负数就是左边方向。

    /**
     * 展开菜单按钮的动画集合
     *
     * @param contexts      是当前要操作的上下文
     * @param viewgroup     这个集合就是菜单按钮里面设置的集合
     * @param durationMillis 动画时长
     * @param menuImg       菜单按钮图片
     */
    public static void startAnimationsOut(Context contexts, List<View> viewgroup, int durationMillis,ImageView menuImg) {
        //对menu按钮的图片资源进行旋转
        menuImg.startAnimation(buttonTranceRight(contexts));
        //设置按钮
        for (int i = 0; i < viewgroup.size(); i++) {
            final View viewChild = viewgroup.get(i);

            // Only indexes 0, 1 and 2 set xOffset (left, centre, right); a fourth or later view
            // keeps the value left by the previous view, 150.
            if(i==0){
                xOffset = -250;
            }else if(i==1){
                xOffset = 0;
            }else if(i==2){
                xOffset = 150;
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewChild.getLayoutParams();

            // Starts xOffset pixels sideways and 550 pixels below the laid-out position and ends
            // on it, so view 0 rises from 250 pixels to the left.
            final Animation animation = new TranslateAnimation(xOffset, 0, 550, 0);
            animation.setFillAfter(true);   //要植为true动过才不会在回到原来的位置
            animation.setDuration(durationMillis);
            // Spreads the starts over 300 ms: with three views the delays are 0, 150 and 300 ms.
            // The list needs at least two views, since size - 1 is the divisor.
            animation.setStartOffset(((i) * 300 / (viewgroup.size() - 1)));
            viewChild.startAnimation(animation);
            //让图片一开始是可见的，否则点击图片不以后图片是看不见的
            viewChild.setVisibility(View.VISIBLE);
        }
    }

    //对menu按钮的图片资源进行旋转
    private static Animation buttonTranceLeft(Context qcContext) {
        return AnimationUtils.loadAnimation(qcContext, R.anim.center_img_normal_select);
    }

    /**
     * 收起菜单按钮的动画集合，结束后隐藏按钮
     *
     * @param contexts      是当前要操作的上下文
     * @param viewgroup     这个集合就是菜单按钮里面设置的集合
     * @param durationMillis 动画时长
     * @param menuImg       菜单按钮图片
     */
    public static void startAnimationsIn(Context contexts, List<View> viewgroup, int durationMillis, ImageView menuImg) {
        //对menu按钮的图片资源进行旋转
        menuImg.startAnimation(buttonTranceLeft(contexts));
        for (int i = 0; i < viewgroup.size(); i++) {
            final View viewChild = viewgroup.get(i);

            if(i==0){
                xOffset = -150;
            }else if(i==1){
                xOffset = 0;
            }else if(i==2){
                xOffset = 150;
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewChild.getLayoutParams();

            // Mirrors the expand move, from the laid-out position to xOffset sideways and 550
            // pixels down; here view 0 ends 150 pixels left, not 250.
            final Animation animation = new TranslateAnimation(0, xOffset, 0, 550);
            animation.setFillAfter(true);   //要植为true动过才不会在回到原来的位置
            animation.setDuration(durationMillis);
            // Reversed spread: with three views the delays are 450, 300 and 150 ms, so the last
            // view leaves first.
            animation.setStartOffset(((viewgroup.size() - i) * 300 / (viewgroup.size() - 1)));

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each view is hidden only after its own slide ends, so it stays visible while
                    // it moves.
                    viewChild.setVisibility(View.GONE);
                }
            });

            viewChild.startAnimation(animation);
        }
    }

    //对menu按钮的图片资源进行旋转
    private static Animation buttonTranceRight(Context qcContext) {
        return AnimationUtils.loadAnimation(qcContext, R.anim.center_img_normal_anim);
    }


}
