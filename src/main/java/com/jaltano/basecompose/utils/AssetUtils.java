package com.jaltano.basecompose.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * assets 工具类
 */
public class AssetUtils {

    /**
     * Joins the lines with no separator and trims the result. Returns "" if the asset cannot be
     * opened or read.
     */
    public static String getAssetContent(Context context, String path) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Always decodes as UTF-8, whatever the platform default is.
            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops the line breaks, so "a\nb" comes back as "ab".
                stringBuilder.append(line);
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return stringBuilder.toString().trim();
    }
}
