/*
 * Holds fixed image sizes as two-element int arrays, index 0 the width and index 1 the height,
 * shared as public constants.
 */
package com.talmetro.ljlife.constant;

/***********************************************
 * 图片尺寸 (宽度,高度)
 *
 *
 **********************************************/
public class ImageSize {

    public static final int[] ACT_COVER = new int[]{320, 240};
    public static final int[] ACT_CONTENT = new int[]{-1, -2};
    public static final int[] TOPIC_SINGLE_MIN = new int[]{72, 128};
    public static final int[] TOPIC_SINGLE_MAX = new int[]{269, 128};

}
