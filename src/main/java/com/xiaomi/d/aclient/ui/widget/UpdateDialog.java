/*
 * Shows an untitled light dialog with an update description and one button. newInstance puts the
 * text in the arguments and the listener in a field. onCreateView finds the views, and
 * onActivityCreated fills them.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;

public class UpdateDialog extends DialogFragment{

    TextView txtDesc;
    Button btn;
    View.OnClickListener btnClickListener;
    
    public static UpdateDialog newInstance(String desc, View.OnClickListener btnClickListener){
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("desc", desc);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(btnClickListener);
        return dialog;
    }
    
    private void setOnClickListener(View.OnClickListener btnClickListener){
        this.btnClickListener = btnClickListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // Set in onCreate, before the dialog is built, so the style and the missing title take
        // effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog); 
    } 
    
    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState ){
        View view = inflater.inflate(R.layout.fragment_update, null);
        txtDesc = (TextView)view.findViewById(R.id.Fragment_Update_Desc);
        btn = (Button)view.findViewById(R.id.Fragment_Update_Btn);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle arg0){
        super.onActivityCreated(arg0);
        // The views are filled here, after onCreateView has found them; a null listener leaves the
        // button with no click action.
        String desc = getArguments().getString("desc");
        txtDesc.setText(desc);
        if(btnClickListener != null)
           btn.setOnClickListener(btnClickListener);
    }
}
