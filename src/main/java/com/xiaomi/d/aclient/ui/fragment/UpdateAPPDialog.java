/*
 * Dialog that downloads a new APK and launches the system installer. getInstance packs the version
 * as JSON, the target path and the imei value into the arguments, and onCreate unpacks them. The
 * view shows the version description and an update button. Pressing the button starts a download
 * through RequestQueueManager, which reports progress to mHandler. On success, the plugin data is
 * cleared and an install intent is sent; on failure or cancel, the host activity is finished.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.DataCleanManager;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.entity.AppVersion;
import com.xiaomi.d.aclient.lib.ui.widget.DialogBasic;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateAPPDialog extends DialogBasic {


    /**
     * Message codes; mHandlerBtn acts only on _msg_btn_update.
     */
    public static final int _Msg_Process_Update = 0x1;
    public static final int _msg_btn_update = 0x2;


    ProgressBar progressBar;
    ProgressBar progressBarStatus;
    Button btnUpdate;
    AppVersion appVersion;
    String downloadPath;
    String imei;

    /**
     * Timer and dot counter for setBtnProcess' connecting text. The timer is cancelled in
     * onDestroy.
     */
    Timer   mTimerUpdate = null;
    int     dotCount = 0;

    public UpdateAPPDialog() {
        super();
    }

    public static UpdateAPPDialog getInstance(String downloadPath, AppVersion netVersion, String imei) {
        Bundle bundle = new Bundle();
        bundle.putString("appVersion", JSONUtil.format(netVersion));
        bundle.putString("downloadPath", downloadPath);
        bundle.putString("imei",imei);
        UpdateAPPDialog instanceAppDialog = new UpdateAPPDialog();
        instanceAppDialog.setArguments(bundle);
        return instanceAppDialog;
    }

    /**
     * Handed to the download as its progress target. Any message switches the bar to determinate
     * mode and sets progress from arg1, without checking what.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg) {
            progressBar.setIndeterminate(false);
            btnUpdate.setText("正在下载");
            int nProcess = msg.arg1;
            progressBar.setProgress(nProcess);
        }
    };


    /**
     * Applies button text posted from the timer thread on the main thread. Example: run builds the
     * tip with 3 dots and raises dotCount to 4, then this resets it to 0, so the dots cycle from 0
     * to 3.
     */
    Handler mHandlerBtn = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what) {
                case _msg_btn_update:
                    String txt = (String)msg.obj;
                    btnUpdate.setText(txt);
                    dotCount = dotCount%4;
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInstance is the required way to build this dialog, because setContentView calls
            // appVersion.getDesc() and needs appVersion set here.
            appVersion = JSONUtil.parse(bundle.getString("appVersion"),
                    AppVersion.class);
            downloadPath = bundle.getString("downloadPath");
            imei = bundle.getString("imei");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Taps outside do not dismiss the dialog, but back still cancels it, which onCancel turns
        // into finishing the activity.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_appupdate, null);
        TextView txtDesc = (TextView) root.findViewById(R.id.Dialog_APPUpdate_Desc);
        txtDesc.setText(appVersion.getDesc());
        btnUpdate = (Button) root
                .findViewById(R.id.Dialog_AppUpdate_btnOK);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second press from starting another download.
                btnUpdate.setEnabled(false);
                beginDownNewAPK();
            }
        });

        progressBar = (ProgressBar)root.findViewById(R.id.Dialog_AppUPdate_progress);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.download_progress_indeterminate_horizontal_holo));
        // The bar stays indeterminate until the first progress message reaches mHandler.
        progressBar.setIndeterminate(true);
        return root;
    }

    /**
     * Reuses a single Timer across calls and schedules a task every 500 ms, starting now. Each run
     * appends " ." dotCount times to the connecting text and posts it to mHandlerBtn.
     */
    private void setBtnProcess()
    {
        if( mTimerUpdate == null)
        {
            mTimerUpdate = new Timer();
        }
        mTimerUpdate.schedule( new TimerTask(){
            @Override
            public void run() {
                String strTip = "正在连接资源";
                for(int i=0; i < dotCount; i++)
                {
                    strTip += " .";
                }
                dotCount++;
                Message nMsg = new Message();
                nMsg.what = _msg_btn_update;
                nMsg.obj = strTip;
                mHandlerBtn.sendMessage(nMsg);
            }

        },0,500);
    }

    private void beginDownNewAPK() {
        String urlPath = appVersion.getPath();
        progressBar.setVisibility(View.VISIBLE);
        btnUpdate.setText("正在连接资源 ... ");
        HashMap<String, String> vParams = new HashMap<String, String>();
        // The imei value travels as a request parameter, and the file is saved to downloadPath.
        vParams.put("imei", imei);
        RequestQueueManager.getInstance().downLoadFile(this,
                urlPath, vParams, downloadPath,
                mHandler,
                new Response.Listener<File>() {
                    @Override
                    public void onResponse(File response) {
                        installApk(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity() is null once the dialog is detached, so the toast and
                        // finish are skipped in that case.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "程序下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                });
    }

    private void installApk(File apkFile) {
        if (getActivity() != null && apkFile != null) {
            String pathPlugin = getActivity().getDir("plugIn", Context.MODE_PRIVATE).getAbsolutePath();
            String pathPluginTemp = getActivity().getDir("plugInTemp", Context.MODE_PRIVATE).getAbsolutePath();
            String pathPluginDex = getActivity().getDir("plugInOutDex", Context.MODE_PRIVATE).getAbsolutePath();
            // Before installing, it clears the plugin database and the plugIn, plugInOutDex and
            // plugInTemp private directories through DataCleanManager.
            DataCleanManager.cleanApplicationData(getActivity(),"native_pluginDB.db", pathPlugin,pathPluginDex,pathPluginTemp);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // From Android 7.0, file URIs cannot be handed to other apps, so a FileProvider
            // content URI with a read grant is used. Its authority string must match the declared
            // provider.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.xiaomi.d.aclient.fileprovider", apkFile);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Uri localUri = Uri.fromFile(apkFile);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
            // The host activity closes once the installer has been started.
            getActivity().finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the update closes the host activity.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread from posting further text updates after the dialog is
        // gone.
        if( mTimerUpdate != null)
        {
            mTimerUpdate.cancel();
        }
    }


}
