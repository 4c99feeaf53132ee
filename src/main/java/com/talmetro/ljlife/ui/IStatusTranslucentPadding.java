/*
 * Contract for screens that report whether to pad for a fully transparent status bar.
 */
package com.talmetro.ljlife.ui;

/**
 * 要求针对状态栏变全透明的子类
 */
public interface IStatusTranslucentPadding {
    boolean isStatusTranslucentPadding();
}
