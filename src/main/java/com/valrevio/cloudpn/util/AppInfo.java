package com.valrevio.cloudpn.util;

import android.graphics.drawable.Drawable;

import lombok.Data;

/**
 *
 * 存放应用信息
 *
 */
@Data
public class AppInfo {
    /** 应用图标 */
    private Drawable appIcon;
    /** 应用label */
    private String appLabel;
    /** 应用包名 */
    private String pkgName;


}
