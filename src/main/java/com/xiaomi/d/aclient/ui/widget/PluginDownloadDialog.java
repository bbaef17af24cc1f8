/*
 * Shows plugin download progress: onCreate inflates the layout and finds the text and progress
 * bar, and updateProcess then fills them.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;

public class PluginDownloadDialog extends Dialog {
    TextView txProcess;
    ProgressBar progressBar;

    public PluginDownloadDialog(Context context) {
        super(context);
    }

    public PluginDownloadDialog(Context context, int theme) {
        super(context, theme);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plugin_down);
        txProcess = (TextView)findViewById(R.id.Dialog_Plugin_txt);
        progressBar = (ProgressBar)findViewById(R.id.Dialog_plugin_progress);
    }

    /**
     * Valid only once onCreate has found the views; before that both fields are null. The progress
     * value goes to the bar unchanged, so its range is the bar's max.
     */
    public void updateProcess(int process, String desc) {
        txProcess.setText(desc);
        progressBar.setProgress(process);
    }
}
