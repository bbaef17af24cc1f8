/*
 * Shows a full-screen, focusable settings popup. Exit and cancel clicks go to the subclass's
 * onClick, while the dismiss button and the menu key close the popup. showAtLocation starts a
 * push-up animation on the settings panel before showing it.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.xiaomi.d.aclient.R;

/**
 * Abstract because the onClick for the exit and cancel buttons is left to subclasses.
 */
public abstract class PopupView_Setting extends PopupWindow implements OnClickListener{
    View contentView;
    View settingView;
    Context mContext;

    public PopupView_Setting(Context context){
        super(context);
        
        mContext = context;
        
        View view = LayoutInflater.from(context).inflate(R.layout.popview_setting, null);
        contentView = view.findViewById(R.id.PopViewSetting_ContentView);
        settingView = view.findViewById(R.id.PopViewSetting_settingView);
        view.findViewById(R.id.PopViewSetting_btnExit).setOnClickListener(this);
        view.findViewById(R.id.PopViewSetting_btnCancle).setOnClickListener(this);
        
        
        view.findViewById(R.id.PopViewSetting_btnDismiss).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PopupView_Setting.this.dismiss(); 
                
            }
        });
        // Focus in touch mode lets the root view receive key events, so the menu-key listener
        // below can fire.
        view.setFocusableInTouchMode(true);  
        view.setOnKeyListener(new OnKeyListener() {  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                // Only the menu key's down event closes the popup and is consumed; every other key
                // returns false and goes on to other handlers.
                if(keyCode == KeyEvent.KEYCODE_MENU &&event.getAction() == KeyEvent.ACTION_DOWN){  
                    PopupView_Setting.this.dismiss(); 
                    return true;
                }  
                return false;  
            }

        });  
        // MATCH_PARENT on both axes makes the popup cover the whole window it is shown in.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setContentView(view);
    }
    
    @Override 
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if(contentView != null){
            settingView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_up_in));
        }
        super.showAtLocation(parent, gravity, x, y);
    
    }    

}
