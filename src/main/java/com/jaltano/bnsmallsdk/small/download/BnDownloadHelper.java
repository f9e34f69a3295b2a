/*
 * Opens an app that is already installed or, failing that, downloads an APK and hands it to the
 * system installer, reporting each stage to an OnDownloadListener. A Builder collects the URL,
 * target path, package name, listener and optional notification settings, and build() passes it to
 * the helper. download() first tries to launch the installed package. Otherwise it can show a
 * BnAdNotificationView, then starts BnVideoModel.downloadApk with a DownloadListener that relays
 * events to both the caller and the view. The view calls back into loadStart, loadStop and close
 * to resume, pause or abandon the transfer, and a finished download goes straight to installApk.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnAdNotificationView;

import java.io.File;

public class BnDownloadHelper implements BnAdNotificationView.OnNoticeActionListener {
    private Context context;
    /**
     * Kept after construction because download() and its callbacks read isNotice, url, path and
     * the notice entity from it on every call.
     */
    private Builder builder;

    /**
     * Null until download() starts a transfer, so notification actions before then reach only the
     * listener.
     */
    private BnVideoModel bnVideoModel;
    private String packageName;

    /**
     * Created only when notices are enabled; the callbacks check it for null as well as checking
     * builder.isNotice.
     */
    private BnAdNotificationView bnAdNotificationView;
    private OnDownloadListener onDownloadListener;

    public BnDownloadHelper(Builder builder){
        this.builder = builder;
        this.packageName = builder.packName;
        this.context = builder.context;
        this.onDownloadListener = builder.onDownloadListener;
    }

    /**
     * Does nothing without a listener, because every later step reports through it.
     */
    public void download(){
        if (onDownloadListener == null){
            return;
        }

        // If the package is installed, it is launched and the method returns after openApp. If
        // getting or starting the launch intent throws, the error is logged and the method falls
        // through to a fresh download.
        if (!TextUtils.isEmpty(packageName)) {
            if (DeviceInfoManager.getInstance().appIsInstall(packageName)){
                //如果链接应用已经安装
                try {
                    SmallLog.show("BnDownloadHelper","intent app" );
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    context.startActivity(intent);
                    onDownloadListener.openApp();
                    return;
                } catch (Exception e) {
                    SmallLog.show("BnDownloadHelper","intent app error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        //显示通知栏
        if (builder.isNotice) {
            // isNotice only becomes true through setNotice, which also creates
            // downloadNoticeEntity, so the entity is non-null here. A bitmap takes priority over a
            // resource id. With neither set (the id is still -1), the view is built and wired but
            // show is never called.
            bnAdNotificationView = new BnAdNotificationView(context);
            bnAdNotificationView.setOnNoticeActionListener(this);
            if (builder.downloadNoticeEntity.noticePic != null) {
                bnAdNotificationView.show(builder.downloadNoticeEntity.noticePic, builder.downloadNoticeEntity.noticeName);
            } else if (builder.downloadNoticeEntity.noticePicId != -1) {
                bnAdNotificationView.show(builder.downloadNoticeEntity.noticePicId, builder.downloadNoticeEntity.noticeName);
            }
        }

        //开始下载apk
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void start(final long max) {
                // start, complete, fail and loadfail are each posted to the main looper, so the
                // listener and the view are touched on the UI thread whatever thread the
                // downloader uses.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "start download apk , the size is " + max);
                        onDownloadListener.start(max);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadSatrt(max);
                        }
                    }
                });
            }

            @Override
            public void loading(int percentage) {
                // Unlike the other events, progress is passed on directly on the thread that
                // delivers it, so listener.loading and downLoadUpdate must cope with being called
                // off the UI thread.
                onDownloadListener.loading(percentage);
                if (builder.isNotice && bnAdNotificationView != null) {
                    bnAdNotificationView.downLoadUpdate(percentage);
                }
            }

            @Override
            public void complete(final String path) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk complete");
                        onDownloadListener.complete(path);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadComplete();
                        }

                        // Installation starts only after the listener and the view have been told
                        // of completion, inside the same main-thread runnable.
                        installApk(path);
                    }
                });
            }

            @Override
            public void fail(final int failType, final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk error " + failType + " " + message);
                        onDownloadListener.fail(failType, message);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadError();
                        }
                    }
                });
            }

            @Override
            public void loadfail(final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk error " + message);
                        // fail carries a type code and loadfail only a message, but both end the
                        // notice the same way through downLoadError.
                        onDownloadListener.loadfail(message);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadError();
                        }
                    }
                });
            }
        };

        // Each call creates a new BnVideoModel that replaces any earlier one, so the notification
        // actions then act only on the latest transfer.
        bnVideoModel = new BnVideoModel();
        bnVideoModel.downloadApk(builder.url, builder.path, downloadListener);
    }

    //通知栏继续下载
    @Override
    public void loadStart() {
        // Triggered by the notification's resume action; the listener hears startAgain even when
        // no transfer has been started yet.
        if (onDownloadListener != null){
            onDownloadListener.startAgain();
        }

        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download start");
            bnVideoModel.restartDownload();
        }
    }

    //通知栏停止下载
    @Override
    public void loadStop() {
        // Pause from the notification stops the model's transfer, which loadStart can later resume
        // with restartDownload.
        if (onDownloadListener != null){
            onDownloadListener.stop();
        }

        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download stop");
            bnVideoModel.stop();
        }
    }

    //通知栏关闭下载
    @Override
    public void close() {
        // close and loadStop both call bnVideoModel.stop(); they differ only in which listener
        // callback fires.
        if (onDownloadListener != null){
            onDownloadListener.close();
        }

        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download close");
            bnVideoModel.stop();
        }
    }


    /**
     * Calls startInstall first, then tries up to two ways to open the file in the installer. Both
     * use startActivityForResult with Constant.INSTALL_REQUEST, which needs context to be an
     * Activity; any other context throws in the cast and drops into the next fallback.
     */
    private void installApk(String filePath){
        SmallLog.show("BnDownloadHelper", "start install apk");
        if (onDownloadListener != null){
            onDownloadListener.startInstall();
        }

        int version = Build.VERSION.SDK_INT;
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final File file = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 (N) the file is exposed through FileProvider as a content URI with read
            // permission; older versions pass a plain file URI.
            if (version >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The first attempt uses a fixed provider authority. If getUriForFile rejects it,
                // the catch below retries with an authority built from the host package.
                Uri contentUri = FileProvider.getUriForFile(context, "com.jaltano.video.ad.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ((Activity) context).startActivityForResult(intent, Constant.INSTALL_REQUEST);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                final File file = new File(filePath);
                if (version >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // For a host package com.example.host the authority becomes
                    // com.example.host.fileProvider.
                    String provider = context.getPackageName() + ".fileProvider";
                    Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), provider, file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.parse("file://" + filePath),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ((Activity) context).startActivityForResult(intent, Constant.INSTALL_REQUEST);
            }catch (Exception e2){
                e2.printStackTrace();

                // Both attempts have failed. The error text comes from the SDK-wide context rather
                // than the helper's own, the user sees a toast, and the downloaded file is
                // deleted.
                Context applicationContext = BnSmallManager.getInstance().getContext();
                SmallLog.show("BnVideoManager", "install apk error");
                if (onDownloadListener != null){
                    onDownloadListener.installError(applicationContext.getResources().getString(UIManager.getString(applicationContext, BnR.string.bn_tips_install_fail)));
                }
                ToastUtils.show(applicationContext.getResources().getString(UIManager.getString(applicationContext, BnR.string.bn_tips_install_fail_pack_unusual)));
                //删除损坏的安装包
                deleteOldFile(filePath);
            }
        }
    }

    //删除旧文件
    private void deleteOldFile(String path) {
        // An empty path is ignored, and BnFileUtils.deleteFiles does the removal.
        if (!TextUtils.isEmpty(path)) {
            BnFileUtils.deleteFiles(path);
        }
    }


    /**
     * noticePicId defaults to -1, which download() treats as meaning no resource id.
     */
    public static class DownloadNoticeEntity{
        //通知栏图片的Id
        public int noticePicId = -1;
        //通知栏图片
        public Bitmap noticePic;
        //通知栏Name
        public String noticeName;
    }

    /**
     * Calling setNotice again with true replaces the entity, so a bitmap and an id from different
     * calls never combine. Calling it with false keeps any earlier entity, which download()
     * ignores because isNotice is then false.
     */
    public static class Builder{
        private DownloadNoticeEntity downloadNoticeEntity;
        //显示通知栏
        private boolean isNotice;
        //下载的地址
        private String url;
        //下载的路径
        private String path;
        //包名
        private String packName;
        //下载过程的回调
        private OnDownloadListener onDownloadListener;

        private int downloadType;
        public static final int TYPE_PIC = 1;
        public static final int TYPE_FILE = 0;

        private Context context;

        /**
         * This context is also used to start the installer, so it must be an Activity for
         * installApk's startActivityForResult to succeed.
         */
        public Builder(Context context){
            this.context = context;
        }

        public Builder setNotice(boolean isNotice, Bitmap noticePic, String noticeName) {
            this.isNotice = isNotice;
            if (isNotice) {
                downloadNoticeEntity = new DownloadNoticeEntity();
                downloadNoticeEntity.noticePic = noticePic;
                downloadNoticeEntity.noticeName = noticeName;
            }
            return this;
        }

        public Builder setNotice(boolean isNotice, int noticePicId, String noticeName) {
            this.isNotice = isNotice;
            if (isNotice) {
                downloadNoticeEntity = new DownloadNoticeEntity();
                downloadNoticeEntity.noticePicId = noticePicId;
                downloadNoticeEntity.noticeName = noticeName;
            }
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setPackName(String packName) {
            this.packName = packName;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener onDownloadListener){
            this.onDownloadListener = onDownloadListener;
            return this;
        }

        public BnDownloadHelper build(){
            return new BnDownloadHelper(this);
        }
    }


    /**
     * openApp, start, complete, fail, loadfail, startInstall and installError come from download()
     * and installApk. startAgain, stop and close come from the notification view, and loading
     * comes directly from the downloader's callback.
     */
    public interface OnDownloadListener {
        //apk已安装，打开成功
        void openApp();
        //开始下载
        void start(long max);
        //继续下载
        void startAgain();
        //暂停下载
        void stop();
        //下载过程
        void loading(int progrss);
        //下载失败
        void fail(int code, String message);
        //下载出错
        void loadfail(String text);
        //下载结束
        void complete(String path);
        //开始安装
        void startInstall();
        //安装失败
        void installError(String message);
        //通知栏关闭
        void close();
    }
}
