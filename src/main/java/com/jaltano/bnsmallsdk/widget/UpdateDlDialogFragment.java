package com.jaltano.bnsmallsdk.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.download.DownloadResult;
import com.jaltano.bnsmallsdk.small.download.UpdateModel;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Download progress dialog. It starts downloading as soon as it is initialised and reports the
 * result through DownloadResult, then closes itself.
 */
public class UpdateDlDialogFragment extends BaseDialogFragment {
    // content
    private TextView tvProgress;
    private ProgressBar pbContent;
    private Button btnStop;
    private Button btnClose;

    private DownloadResult downloadResult;

    private UpdateModel updateModel;
    private boolean cancel;
    private String url;
    private long maxlength;
    private boolean isDismiss = false;

    public static UpdateDlDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDlDialogFragment fragment = new UpdateDlDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update_download);
    }

    @Override
    protected void init() {
        super.init();

        // A new model and a cleared isDismiss on every init, so callbacks from an earlier showing
        // are ignored.
        updateModel = new UpdateModel(getActivity());
        isDismiss = false;

        initView();

        initListener();

        downLoad();
    }

    private void initView() {
        pbContent = (ProgressBar) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_pb_content));
        tvProgress = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_progress));
        btnStop = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_stop));
        btnClose = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));
    }

    private void initListener() {
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause and resume toggle. The stop flag is set before cancel() or before starting
                // again, and resuming calls downLoad with the same url.
                if (!cancel) {
                    cancel = true;
                    updateModel.setStop(cancel);
                    updateModel.cancel();
                    btnStop.setText(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_start)));
                } else {
                    cancel = false;
                    updateModel.setStop(cancel);
                    // continue downlaod
                    downLoad();
                    btnStop.setText(getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_stop)));
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Must be set before show(), because init starts the download right away.
     */
    public void setData(String url) {
        this.url = url;
    }

    private void downLoad() {
        // Only null is rejected here; the dialog dismisses itself at once.
        if (url == null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_get_download_url_error)), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        updateModel.update(url, new DownloadListener() {
            @Override
            public void start(long contentLength) {
                //下载开始
                maxlength = contentLength;

                // Progress is counted in whole megabytes: 52,428,800 bytes gives a max of 50.
                // Content under 1 MB gives a max of 0.
                pbContent.setMax((int) (maxlength / (1024 * 1024)));
            }

            @Override
            public void loading(int progress) {
                // After dismissal, progress and results are dropped, so no UI update or callback
                // reaches a closed dialog.
                if (isDismiss) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pbContent.setProgress(progress);
                        // For example, progress 12 with maxlength 52,428,800 shows "12/50MB".
                        tvProgress.setText(progress + "/" + (maxlength / (1024 * 1024)) + "MB");
                    }
                });

            }

            @Override
            public void complete(final String localPath) {
                if (isDismiss) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The success callback runs before onClose, so the caller can start the
                        // install while this dialog is closing.
                        if (downloadResult != null) {
                            downloadResult.dlSuccess(localPath);
                        }

                        onClose();
                    }
                });
            }

            @Override
            public void fail(int code, final String e) {
                if (isDismiss) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(e);
                        }

                        onClose();
                    }
                });

            }

            @Override
            public void loadfail(final String e) {
                if (isDismiss) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(e);
                        }

                        onClose();
                    }
                });
            }
        });
    }

    public void setDownloadResult(DownloadResult downloadResult) {
        this.downloadResult = downloadResult;
    }

    @Override
    protected int getStyleId(){
        return UIManager.getStyle(getActivity(), BnR.style.yh_dim_dialog);
    }

    /**
     * Marks the dialog dismissed and stops the transfer, so pending callbacks become no-ops.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        isDismiss = true;
        updateModel.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 销毁时关闭对话框
        onClose();
    }
}
