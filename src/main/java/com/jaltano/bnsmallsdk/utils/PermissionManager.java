/*
 * Requests Android runtime permissions for an SDK host activity and reports the outcome through an
 * ICallBack. onRequestRunPermission builds the wanted list from the manifest's dangerous
 * permissions or, if the manifest gives none, from a bundled JSON asset. It then either reports
 * success at once or asks the system for the ungranted ones with request code 1. The host must
 * forward onRequestPermissionsResult and onResume to this object. A full grant calls back with
 * code 1, while any denial opens a dialog that asks again or opens the app settings. The shared
 * singleton keeps the callback, the wanted list and a settings flag between these calls.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionManager {

    /**
     * Single shared instance; because the callback, list and flag are fields on it, each new
     * request overwrites the state of the previous one.
     */
    public static final PermissionManager instance = new PermissionManager();

    /**
     * Set by each onRequestRunPermission and used later by the result and resume paths, so a
     * request must have been started before those paths run.
     */
    private ICallBack iCallBack;

    /**
     * Raised when the user leaves for the settings screen; onResume clears it and reruns the whole
     * request once.
     */
    private boolean isShowConfig = false;

    /**
     * Full list of wanted permissions from the last request, reused by onResume.
     */
    private List<String> requesPermissionLists = new ArrayList<>();

    /**
     * Subset of the wanted list that is not yet granted, rebuilt on every request and sent to the
     * system without repeats.
     */
    private List<String> permissionLists = new ArrayList<>();

    //只算危险权限
    private String[] dangerousPermissions = new String[] {
            "WRITE_CONTACTS",
            "READ_CONTACTS",
            "GET_ACCOUNTS",
            "ANSWER_PHONE_CALLS",
            "READ_PHONE_NUMBERS",
            "READ_PHONE_STATE",
            "CALL_PHONE",
            "ACCEPT_HANDOVER",
            "USE_SIP",
            "READ_CALENDAR",
            "WRITE_CALENDAR",
            "READ_CALL_LOG",
            "WRITE_CALL_LOG",
            "PROCESS_OUTGOING_CALLS",
            "CAMERA",
            "BODY_SENSORS",
            "ACCESS_FINE_LOCATION",
            "CAR_SPEED",
            "ACCESS_COARSE_LOCATION",
            "READ_EXTERNAL_STORAGE",
            "WRITE_EXTERNAL_STORAGE",
            "RECORD_AUDIO",
            "READ_SMS",
            "RECEIVE_WAP_PUSH",
            "RECEIVE_MMS",
            "RECEIVE_SMS",
            "SEND_SMS",
            "READ_CELL_BROADCASTS",
    };

    public static PermissionManager getInstance() {
        return instance;
    }

    private void showLog(String s) {
        SmallLog.show("PermissionManager", s);
    }

    /**
     *
     * @param requesPermissionLists 需要的权限列表
     */
    public void onRequestRunPermission(Activity activity, List<String> requesPermissionLists, ICallBack iCallBack) {
        showLog("PermissionManager onRequestRunPermission start");
        // A null or empty list is replaced by a fresh one, so the caller's own list object is only
        // extended when it already has entries.
        if(requesPermissionLists == null || requesPermissionLists.size() <= 0) {
            showLog("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
            requesPermissionLists = new ArrayList<>();
        }

        // Stays null if the package lookup throws, which sends control to the asset fallback
        // below.
        String[] permissions = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        } catch (Exception e) {
            SmallLog.show("PermissionManager", "get manifest power error " + e.getMessage());
            e.printStackTrace();
        }

        //清单中声明了权限时取其中的危险权限，否则使用SDK配置的权限列表
        if(permissions != null && permissions.length != 0) {
            // Names are matched as full strings, so only entries of the form android.permission.X
            // with X in the table are kept, e.g. android.permission.CAMERA; custom or unlisted
            // permissions are dropped. There is no duplicate check here, so a rerun from onResume
            // with the stored list appends these entries again.
            for (int i = 0; i < permissions.length; i++) {
                for (int j = 0 ; j < dangerousPermissions.length ; j++) {
                    if(permissions[i].equals("android.permission." + dangerousPermissions[j])) {
                        requesPermissionLists.add(permissions[i]);
                    }
                }
            }
        } else {
            //使用SDK权限
            try {
                // The asset is read as a JSON array of permission strings, and each entry is added
                // once. A missing asset or bad JSON is only printed and leaves the list as it was,
                // possibly empty.
                String permission = AssetUtils.getAssetContent(activity, "yhsdk/config/permission_config.json");
                showLog("PermissionManager , SDK Permission : " + permission);
                JSONArray jsonArray = new JSONArray(permission);
                for(int x = 0; x < jsonArray.length(); x++) {
                    if(!requesPermissionLists.contains(jsonArray.get(x).toString())){
                        requesPermissionLists.add(jsonArray.get(x).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.iCallBack = iCallBack;
        // Stored so onResume can rerun with the same list after a visit to settings.
        this.requesPermissionLists = requesPermissionLists;
        showLog("PermissionManager onRequestRunPermission , requesPermissionLists : " + this.requesPermissionLists.toString());
        // Cleared first so the request array reflects only the current grant state.
        permissionLists.clear();
        for (String permission : requesPermissionLists) {
            // 验证是否许可权限
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if(!permissionLists.contains(permission)) {
                    permissionLists.add(permission);
                }
            }
        }

        // Request code 1 must match the check in onRequestPermissionsResult. When nothing is left
        // to ask for, including an empty wanted list, success is reported immediately.
        if (permissionLists.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionLists.toArray(new String[permissionLists.size()]), 1);
        } else {
            showLog("PermissionManager onRequestRunPermission Success");
            JSONObject jsonObject = new JSONObject();
            try {
                // A resource lookup failure leaves the JSON without msg, but the success callback
                // still fires.
                jsonObject.put("msg", activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_tips_permission_success)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(1, jsonObject);
        }
    }

    /**
     * Call from the host activity's onResume. It acts only after the settings button raised the
     * flag, and it resets the flag before rerunning, so each settings visit causes one rerun.
     */
    public void onResume(Activity activity) throws Exception {
        showLog("PermissionManager onResume");
        if (isShowConfig) {
            showLog("PermissionManager onResume , isShowConfig = true");
            isShowConfig = false;
            onRequestRunPermission(activity, requesPermissionLists, iCallBack);
        }
    }

    /**
     * 请求权限结果，对应onRequestPermissionsResult()方法。
     *
     * @param activity           Activity
     * @param requestCode        请求码
     * @param permissions        权限数组
     * @param grantResults       对应权限数组的授权结果数组
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        showLog("PermissionManager onRequestPermissionsResult start");
        // Other request codes, and an empty result array such as after an interrupted request, are
        // ignored and get no callback.
        if(requestCode == 1 && grantResults.length > 0) {
            List<String> permissionsNotGranted = new ArrayList<>();
            // grantResults and permissions are parallel arrays, so index i names the permission
            // whose result is being checked.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permissions[i]);
                }
            }

            // Only a complete grant reports success with code 1. Any denial goes to the dialog,
            // and no callback is made until a later pass succeeds.
            if (permissionsNotGranted.isEmpty()) {
                //允许该权限
                showLog("PermissionManager onRequestPermissionsResult Success");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_tips_permission_success)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(1, jsonObject);
            } else {
                //权限申请失败，弹窗提示重新申请或跳转权限修改界面
                requestFail(activity, permissionsNotGranted);
            }
        }
    }

    public void requestFail(Activity activity, List<String> permissions) {
        showLog("PermissionManager requestFail , permissions : " + permissions.toString());
        // The dialog cannot be cancelled, so the user must pick one of two paths. One asks again
        // for just the denied permissions, whose result returns through onRequestPermissionsResult
        // under code 1. The other opens this app's system settings page.
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(false)
                .setTitle(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_get_permission_fail)))
                .setMessage(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_get_permission_fail_tips)))
                .setPositiveButton(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_get_permission_regain)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Reissues only the denied permissions; the answer arrives again in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                    }
                })
                .setNegativeButton(activity.getResources().getString(UIManager.getString(activity, BnR.string.bn_get_permission_goto_setting)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //一键跳转权限修改界面
                        Intent mIntent = new Intent();
                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's details page in settings.
                        mIntent.setData(Uri.fromParts("package",
                                activity.getPackageName(), null));
                        activity.startActivity(mIntent);
                        // Raised after leaving, so the next onResume rechecks every wanted
                        // permission, not only the denied ones.
                        isShowConfig = true;
                    }
                }).create();
        dialog.show();
    }

}
