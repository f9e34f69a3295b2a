/*
 * Static helpers for the SDK's file storage: writing text to a file, checking a file name's
 * extension, resolving internal, external and sdcard directory paths, clearing a directory, and
 * saving or loading JSON text by directory and file name. Each method catches its own exceptions,
 * prints the stack trace and reports failure through its return value, an empty string or false,
 * instead of throwing. getJsonFormFile uses isJsonObject and isJsonArray to return only content
 * that parses as JSON.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件工具类
 */
public class BnFileUtils {
    /**
     * 写入文件
     */
    public static boolean writerFile(File writeFile, String wirteInfo) {
        // FileWriter truncates an existing file, so the text replaces any earlier content instead
        // of being appended; true is returned only if writing and closing both succeed.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(writeFile))) {
            bf.write(wirteInfo);
            bf.flush();
            bf.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断文件名的后缀是否是指定格式
     */
    public static boolean judgeFormat(final String fileName, final String myFormat) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }

            // The name is split on literal dots and only the last piece is compared,
            // case-sensitively: "cache.tar.json" with "json" gives pieces cache, tar, json and
            // returns true. A null myFormat throws inside the try and yields false.
            String[] strs = fileName.split("\\.");
            if (strs.length > 0 && myFormat.equals(strs[strs.length - 1])) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取应用内部路径
     */
    public static String getInsideFilePath(Context context) {
        try {
            return context.getFilesDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取应用外部目录路径
     */
    public static String getOutsideFilePath(Context context, String type) {
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // exception that follows is caught and an empty string is returned.
            return context.getExternalFilesDir(type).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取sdcard 的路径
     */
    public static String getSDCardPath(String dirPath) {
        // No check is made that the directory exists or that storage is mounted; "jaltano/daily"
        // gives the external storage root followed by /jaltano/daily.
        return Environment.getExternalStorageDirectory() + "/" + dirPath;
    }

    /**
     * 删除指定文件夹下的文件
     */
    public static void deleteFiles(String dirPath) {
        try {
            File dir = new File(dirPath);

            // listFiles returns null when dirPath is not a readable directory; that exception is
            // caught and nothing is deleted. Only direct children are removed, and each delete
            // result is ignored.
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从指定位置 获取指定的文件内容
     */
    public static String getJsonFormFile(String dir, String fileName) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(dir, fileName)))) {
            StringBuffer buffer = new StringBuffer();
            String data;
            // readLine drops line terminators, so a multi-line file is joined into one string; the
            // JSON still parses because newlines outside string values are only whitespace.
            while ((data = bufferedReader.readLine()) != null) {
                buffer.append(data);
            }
            bufferedReader.close();

            // The text is returned only if it parses as a JSON object or array; anything else, an
            // empty file, or a missing file gives an empty string.
            if (isJsonObject(buffer.toString()) || isJsonArray(buffer.toString())) {
                return buffer.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     *  将json数据存储到文件中
     */
    public static boolean saveJsonToFile(String dir, String fileName, String json) {
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                // Missing parent directories are created first so the FileWriter below can open
                // dir/fileName.
                dirFile.mkdirs();
            }

            try (FileWriter mFileWriter = new FileWriter(dir + "/" + fileName)) {
                mFileWriter.flush();
                mFileWriter.write(json);
                mFileWriter.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断字符串是否是json对象
     */
    public static boolean isJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            // Parsing is the test: any exception means the text is not a complete object, so false
            // is returned. For example "[1,2]" fails here but passes isJsonArray.
            new JSONObject(json);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * 判断字符串是否是json 数组
     */
    public static boolean isJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONArray(json);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }
}
