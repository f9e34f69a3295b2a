/*
 * Looks up resource IDs by name and type in the context's own package, and converts between dp and
 * pixels using the screen density.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class UIManager {
    public static int getID(Context context, String field) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists. Each getter below
        // behaves the same for its own type, and passing 0 on to a Resources lookup throws.
        return resources.getIdentifier(field, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "layout", context.getPackageName());
    }

    public static int getAttr(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "attr", context.getPackageName());
    }

    public static int getColor(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "dimen", context.getPackageName());
    }

    public static int getDrawable(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "drawable", context.getPackageName());
    }

    public static int getMenu(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "menu", context.getPackageName());
    }

    public static int getString(Context context, String field) {
        Resources resources = context.getResources();
        // PermissionManager uses this to fetch its dialog and tip texts by name.
        return resources.getIdentifier(field, "string", context.getPackageName());
    }

    public static int getArray(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "array", context.getPackageName());
    }

    public static int getStyle(Context context, String field) {
        Resources resources = context.getResources();
        return resources.getIdentifier(field, "style", context.getPackageName());
    }

    /**
     * 工具方法，方便使用
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px, and 10dp at density 2.0 gives 20 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 工具方法，方便使用
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 45px at density 1.5 gives 30 + 0.5, truncated to 30 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
