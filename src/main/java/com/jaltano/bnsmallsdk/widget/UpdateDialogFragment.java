package com.jaltano.bnsmallsdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.DownloadResult;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Update prompt: shows the message in a WebView and either installs the APK inside the app or
 * opens the url in a browser. type "1" makes the close path quit the process instead of
 * dismissing.
 */
public class UpdateDialogFragment extends BaseDialogFragment implements DownloadResult, BnWebView.OnHttpInterceptListener,
        BnWebView.OnBnInterceptListener {

    // 更新类型
    private String type;
    // 更新提示信息
    private String msg;
    // 下载地址
    private String url;
    // 更新按钮
    private Button btnUpdate;
    // 关闭按钮
    private Button btnClose;

    private FrameLayout flWeb;
    private UpdateDlDialogFragment updateDlDialogFragment;

    /**
     * web
     */
    private BnWebView bnWebView;
    private OnDismissListener onDismissListener;

    /**
     * Request code for both install attempts, checked again in onActivityResult.
     */
    private static final int INSTALL_PERMISS_CODE = 50;

    public static UpdateDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update);
    }

    /**
     * setData must be called before the dialog is shown, because initView and initWeb read type
     * and msg here.
     */
    @Override
    protected void init() {
        super.init();

        initView();

        initWeb();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * 设置更新数据
     */
    public void setData(String type, String msg, String url) {
        this.type = type;
        this.msg = msg;
        this.url = url;
    }

    private void initView() {
        flWeb = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_web));
        btnUpdate = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_update));
        btnClose = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));

        Context context = BnSmallManager.getInstance().getContext();
        // Only the exact string "1" counts as forced; null or any other value is treated as
        // optional.
        if ("1".equals(type)) {
            // 强制更新 退出游戏
            btnClose.setText(context.getResources().getString(UIManager.getString(context, BnR.string.bn_exit_game)));
        } else {
            // 非强制更新 下次再说
            btnClose.setText(context.getResources().getString(UIManager.getString(context, BnR.string.bn_next_time)));
        }
    }

    private void initWeb() {
        // webview
        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        bnWebView.setOnHttpInterceptListener(this);

        flWeb.addView(bnWebView.getWebView());

        // An empty or null msg falls back to a red HTML paragraph holding the localized "need
        // update" text.
        if (!TextUtils.isEmpty(msg)) {
            bnWebView.loadData(msg);
        } else {
            Context context = BnSmallManager.getInstance().getContext();
            bnWebView.loadData("<p style='color:#FF0000'>" + context.getResources().getString(UIManager.getString(context, BnR.string.bn_need_update)) + "</p>");
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 更新
                update();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(type)) {
                    // 强制更新 退出游戏
                    exitGame();
                } else {
                    // 非强制更新 下次再说
                    onClose();
                }
            }
        });

        // 点击返回 不关闭窗口
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
    }

    /**
     * The network check comes first, so no files are deleted and no dialog opens while offline.
     */
    private void update() {
        Context context = BnSmallManager.getInstance().getContext();
        if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
            ToastUtils.show(context.getResources().getString(UIManager.getString(context, BnR.string.bn_no_network_now)));
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // 若url 非apk文件 进入web页面
            if (!BnFileUtils.judgeFormat(url, "apk")) {
                // 跳转浏览器
                intentToWeb();
                return;
            }

            // 否则在sdk内部进行更新
            deleteOldApks();

            // 下载对话框
            showProgressDialog();
        } else {
            ToastUtils.show(context.getResources().getString(UIManager.getString(context, BnR.string.bn_get_download_url_error)));
        }
    }

    /**
     * 显示下载进度窗口
     */
    private void showProgressDialog() {
        // A fresh instance each time, so isAdded() is false here and the dialog is always shown.
        updateDlDialogFragment = UpdateDlDialogFragment.newInstance();
        if (!updateDlDialogFragment.isAdded()) {
            updateDlDialogFragment.setData(url);
            updateDlDialogFragment.setDownloadResult(this);
            updateDlDialogFragment.show(getActivity().getFragmentManager(), "update_loading_dialog");
        }
    }

    /**
     * 删除旧的文件
     */
    private void deleteOldApks() {
        // 删除旧安装包
        try {
            // Keeps only a file named after the MD5 of the current url; every other file in the
            // "update" directory is deleted. Any error, such as a missing directory, is logged and
            // ignored.
            String path = BnFileUtils.getOutsideFilePath(getActivity(), "update");
            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files.length > 0) {

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    SmallLog.show("UpdateDialogFragment", "get native apk file name: " + file);
                    if (!file.getName().equals(HashUtils.md5(url))) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "delete native apk old file error: " + e.getMessage());
        }
    }


    /**
     * Called by UpdateDlDialogFragment on the main thread after it finishes downloading.
     */
    @Override
    public void dlSuccess(String path) {
        // 安装代码
        installApk(path);
    }

    /**
     * The error text is not shown; the user only gets the choice to download again or open the
     * browser.
     */
    @Override
    public void dlFail(String e) {
        Context context = BnSmallManager.getInstance().getContext();
        showDialogFromDownload(context.getResources().getString(UIManager.getString(context, BnR.string.bn_update_error)));
    }

    /**
     * 安装代码
     */
    private void installApk(String path) {
        SmallLog.show("UpdateDialogFragment", "installApk intent to install APK");
        int androidVersion = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            // 对所有sdk版本增加以下代码
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (androidVersion >= Build.VERSION_CODES.N) {
                // 7.0+
                // 临时访问权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.jaltano.demo.fileProvider", file), "application/vnd.android.package-archive");
            } else {
                // < 7.0
                SmallLog.show("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any exception from either step, such as an authority that is not declared, falls
            // through to the second attempt.
            startActivityForResult(intent, INSTALL_PERMISS_CODE);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into install error：" + e.toString());
            e.printStackTrace();
            // install from Packageinstall
            try {
                // Second attempt: the authority is built from the host package name plus
                // ".fileProvider".
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (androidVersion >= Build.VERSION_CODES.N) {
                    // 7.0+
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = getActivity().getPackageName() + ".fileProvider";
                    Uri contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), authority, file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    // < 7.0
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivityForResult(intent, INSTALL_PERMISS_CODE);
            } catch (Exception e2) {
                e2.printStackTrace();
                SmallLog.show("UpdateDialogFragment", "install apk error");
                // 显示对话框
                showDialogFromAnalysis(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_cannot_install_unknown)));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SmallLog.show("UpdateDialogFragment", "installApk The result of install APK:" + resultCode);
        // resultCode 1 is Activity.RESULT_FIRST_USER. Only that value is reported as a damaged
        // package; other results are just logged.
        if (requestCode == INSTALL_PERMISS_CODE && resultCode == 1) {
            // 安装失败 显示对话框
            showDialogFromAnalysis(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_install_pack_damage)));
        }
    }

    /**
     * 安装时报错 提示对话框
     */
    private void showDialogFromAnalysis(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_goto_web)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转浏览器
                        intentToWeb();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_re_download)), new DialogInterface.OnClickListener() {
                    // Re-download deletes the whole update directory, including the file for the
                    // current url, so the download starts again from nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        // 重新下载
                        // 删除历史安装包 进行下载
                        deleteOldFile();

                        // Deletion runs even when offline; the download is only skipped.
                        if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                            ToastUtils.show(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_no_network_now)));
                            return;
                        }

                        // 下载对话框
                        showProgressDialog();
                    }
                })
                .show();
    }

    /**
     * 删除旧的文件
     */
    private void deleteOldFile() {
        SmallLog.show("UpdateDialogFragment", "remove old apk");

        // Unlike deleteOldApks, this keeps no file.
        String apkPath = BnFileUtils.getOutsideFilePath(getActivity(), "update");
        if (!TextUtils.isEmpty(apkPath)) {
            BnFileUtils.deleteFiles(apkPath);
        }
    }

    /**
     * 跳转浏览器 提示对话框
     */
    private void showDialogFromDownload(String message) {
        // Shown after a failed download. It retries the same url without deleting anything.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_continue_download)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                            ToastUtils.show(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_no_network_now)));
                            return;
                        }

                        // 继续下载， 下载对话框
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_goto_web)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转浏览器
                        intentToWeb();
                    }
                })
                .show();
    }


    /**
     * 跳转浏览器
     */
    private void intentToWeb() {
        // A null or unhandled url is only logged; the dialog stays open.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into web error: " + e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The WebView is destroyed before the listener is told, so the listener must not use it.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }

        if (onDismissListener != null) {
            onDismissListener.dismiss();
        }
    }

    /**
     * The WebView's close request behaves the same as the close button; state is ignored.
     */
    @Override
    public void interceptClos(int state) {
        if ("1".equals(this.type)) {
            // 强制更新 退出游戏
            exitGame();
        } else {
            // 非强制更新 下次再说
            onClose();
        }
    }

    @Override
    public void interceptChgpwd(String email) {

    }

    private void exitGame() {
        try {
            // Waits 300 ms on the main looper before System.exit(0) ends the whole process, not
            // just this dialog.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interceptFromWxMini(String[] data) {

    }

    @Override
    public void interceptHttp(String url) {

    }

    /**
     * The listeners are set again before loading the new page. Both url and referer arrive
     * URL-encoded and are decoded as UTF-8. An empty url loads nothing, and decode failures are
     * swallowed.
     */
    @Override
    public void interceptGo(String url, String referer) {
        // webview
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        bnWebView.setOnHttpInterceptListener(this);

        if (!TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    // A Referer header is sent only when referer is non-empty.
                    Map<String, String> headers = new HashMap<>(); //额外的http头信息
                    headers.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                try {
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the download dialog if one was opened and drops the reference, so later download
        // callbacks no longer reach this fragment through it.
        try {
            // 销毁下载对话框
            if (updateDlDialogFragment != null) {
                updateDlDialogFragment.onClose();
                updateDlDialogFragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
