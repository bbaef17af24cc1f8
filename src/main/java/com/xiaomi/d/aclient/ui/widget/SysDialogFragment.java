/*
 * Shows a confirm dialog with a message and two buttons, built from a layout. getInstance puts the
 * message in the arguments and the callback in a field. onCreate reads the message, and
 * setContentView sets the button labels, the message and the click handlers. Each button calls its
 * callback method, if a callback is set, then dismisses.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.DialogBasic;

public class SysDialogFragment extends DialogBasic {

    
    /**
     * Default labels; setBtText must run before setContentView for new labels to show.
     */
    String btSubmitText = "确定";
    String btCancleText = "取消";
    OKClickicInterface mOkinterface;
    
    
    public void setBtText(String btSubmit , String btCancle){
        btSubmitText = btSubmit;
        btCancleText = btCancle;
        
    }
    public interface OKClickicInterface {
        void onOkClick();
        void onCancelClick();
    }
    
    Button mBtn;
    Button mBtnCancle;

    TextView mTipContent;
    String mTipStr;

    public SysDialogFragment() { // the fragment manager makes it again after a rotation
    }

    protected void setOnOkClick(OKClickicInterface okinterface) {
        mOkinterface = okinterface;
    }

    public static SysDialogFragment getInstance(String tipContent, OKClickicInterface okInterface) {

        SysDialogFragment fragment = new SysDialogFragment();
        fragment.setOnOkClick(okInterface);

        // Arguments are kept when the fragment is recreated, so onCreate can read the message
        // again.
        Bundle bundle = new Bundle();
        bundle.putString("tipContent", tipContent);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by getInstance.
        mTipStr = getArguments().getString("tipContent");

    }


    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sys_dialog, null);

        mBtn = (Button) view.findViewById(R.id.DialogFragment_input_btnOK);
        mTipContent = (TextView) view.findViewById(R.id.DialogFragment_input_title);
        mBtnCancle = (Button)view.findViewById(R.id.DialogFragment_input_btnCancle);
        mBtn.setText(btSubmitText);
        mBtnCancle.setText(btCancleText);

        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still open; with no
                // callback the button just closes the dialog.
                if (mOkinterface != null) {
                    mOkinterface.onOkClick();
                }
                dissMiss();
            }

        });
        
        mBtnCancle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOkinterface != null) {
                    mOkinterface.onCancelClick();
                }
                dismiss();
            }
        });

        mTipContent.setText(mTipStr);

        return view;
    }

    private void dissMiss() {
        dismiss();

    }

    /**
     * Works only after setContentView has found both buttons.
     */
    public void setBtnEnable(Boolean bEnable) {
        mBtn.setEnabled(bEnable);
        mBtnCancle.setEnabled(bEnable);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

}
