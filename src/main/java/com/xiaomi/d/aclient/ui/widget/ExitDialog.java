/*
 * Builds a confirm-logout dialog entirely in code. The dialog has a title row with an icon, a
 * message panel, and a bottom row holding a cancel button, a one-dip divider and an exit button.
 * newInstance stores the caller's exit listener, which getExtBtn attaches to the exit button,
 * while cancel only dismisses. setContentView stacks the three parts top to bottom and sizes them
 * from the display width and dimension resources. The exit listener is the caller's own, so
 * closing the dialog after exit is left to that listener.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.DialogBasic;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;

public class ExitDialog extends DialogBasic {

    /**
     * Set only through newInstance; getExtBtn hands it to the exit button, so a null here gives
     * that button no click action.
     */
    OnClickListener clickExit;
    /**
     * Cancel only closes the dialog and notifies no one.
     */
    OnClickListener clickCancle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
    /**
     * Keeps the listener in a plain field; it is set here, before setContentView builds the exit
     * button that reads it.
     */
    public static ExitDialog newInstance(OnClickListener BtnclickExit){
        ExitDialog dialog = new ExitDialog();
        dialog.clickExit = BtnclickExit;
        return dialog;
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Root width is the display width less one layout_padding on each side, e.g. a 1080 px
         // display with 30 px padding gives 1020 px.
         WindowManager windowManager = getActivity().getWindowManager();
         Display display = windowManager.getDefaultDisplay();
         int nFullWidth = display.getWidth()  - getResources().getDimensionPixelSize(R.dimen.layout_padding)*2;
         
         LinearLayout layoutDialogRoot = new LinearLayout(getActivity());
         layoutDialogRoot.setLayoutParams(new LayoutParams(nFullWidth, LayoutParams.WRAP_CONTENT));
         layoutDialogRoot.setOrientation(LinearLayout.VERTICAL);
         
         LinearLayout layoutDialog = new LinearLayout(getActivity());
         // The button row uses the list-item height, and the buttons and divider fill it through
         // their MATCH_PARENT heights.
         int nlayoutHeight = getResources().getDimensionPixelSize(R.dimen.listitem_height);
         layoutDialog.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, nlayoutHeight));
         layoutDialog.setOrientation(LinearLayout.HORIZONTAL);
         
         // Adding order sets the layout: cancel on the left, then the divider, then exit on the
         // right, matching the left and right corner backgrounds each button uses.
         layoutDialog.addView(getCanclebtn());
         layoutDialog.addView(getViewDiver());
         layoutDialog.addView(getExtBtn());
         
         // Title, message and button row stack vertically in this order.
         layoutDialogRoot.addView(getTitleView(inflater  , R.drawable.icon_logout_white ,"安全退出"));
         layoutDialogRoot.addView(getContetnView(nFullWidth ,"您确定要退出当前用户？" ));
         layoutDialogRoot.addView(layoutDialog);
         return layoutDialogRoot;
    }

    /**
     * Builds a fixed-height row with the top background, holding a square icon of icon_size and
     * the title text in white, both vertically centred.
     */
    private View getTitleView(LayoutInflater inflater , int resId  ,String title){
        
        LinearLayout lpTitle = new LinearLayout(getActivity());
        int nlayoutHeight = getResources().getDimensionPixelSize(R.dimen.listitem_height);
        lpTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, nlayoutHeight));
        lpTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.listitem_left), 0, getResources().getDimensionPixelSize(R.dimen.listitem_right), 0);
        lpTitle.setGravity(Gravity.CENTER_VERTICAL);
        lpTitle.setBackgroundResource(R.drawable.dialog_back_top);
        
        ImageView imgIcon = new ImageView(getActivity());
        LayoutParams lpIcon = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.icon_size), getResources().getDimensionPixelSize(R.dimen.icon_size));
        imgIcon.setLayoutParams(lpIcon);
        imgIcon.setImageResource(resId);
        
        TextView txtTitle = new TextView(getActivity());
        LayoutParams lpText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        txtTitle.setLayoutParams(lpText);
        txtTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.listitem_diver_padding), 0, 0, 0);
        txtTitle.setText(title);
        txtTitle.setTextColor(getResources().getColor(R.color.white));
        
        lpTitle.addView(imgIcon);
        lpTitle.addView(txtTitle);
        return lpTitle;
    }
    
    /**
     * Wraps the message in a RelativeLayout of the given width with the centre background, padded
     * like a list item at the sides and by layout_padding above and below.
     */
    private View getContetnView(int nWidth ,String content){
    
        RelativeLayout lpLayout = new RelativeLayout(getActivity());
        lpLayout.setLayoutParams(new RelativeLayout.LayoutParams(nWidth, LayoutParams.WRAP_CONTENT));
        lpLayout.setBackgroundResource(R.drawable.dialog_back_center);
        lpLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.listitem_left), getResources().getDimensionPixelSize(R.dimen.layout_padding), 
                getResources().getDimensionPixelSize(R.dimen.listitem_right), getResources().getDimensionPixelSize(R.dimen.layout_padding));
        
        TextView txtContent = new TextView(getActivity());
        txtContent.setText(content);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtContent.setTextColor(getResources().getColor(R.color.txt_content));
        
        lpLayout.addView(txtContent);
        return lpLayout;
    }
    
    /**
     * WRAP_CONTENT width with weight 1 on both buttons splits the space left after their text and
     * the divider equally between them.
     */
    private View getExtBtn(){
        Button btnExit    = new Button(getActivity());
        btnExit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        // The color state list is applied only when the lookup gives non-null; otherwise the
        // button keeps its default text color.
        ColorStateList csl = this.getResources().getColorStateList(R.drawable.text_btn);  
        if(csl != null){
            btnExit.setTextColor(csl);
        }
        btnExit.setBackgroundResource(R.drawable.dialog_btn_bottom_right);
        btnExit.setText("退出");
        btnExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Bold sets exit apart from the regular-weight cancel button.
        btnExit.setTypeface(Typeface.DEFAULT_BOLD);
        btnExit.setOnClickListener(clickExit);
        return btnExit;
    }
    
    /**
     * A 1-dip-wide, full-height white view that separates the two buttons.
     */
    private View getViewDiver(){
        TextView txtDiver = new TextView(getActivity());
        txtDiver.setLayoutParams(new LayoutParams(DensityUtil.dip2px(getActivity() , 1), LayoutParams.MATCH_PARENT));  
        txtDiver.setBackgroundResource(R.color.white);
        return txtDiver;
    }
   
    
    private View getCanclebtn(){
        Button btnCancle = new Button(getActivity());
        btnCancle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        ColorStateList csl = this.getResources().getColorStateList(R.drawable.text_btn);  
        if(csl != null){
            btnCancle.setTextColor(csl);
        }
        btnCancle.setBackgroundResource(R.drawable.dialog_btn_bottom_left);
        btnCancle.setText("取消");
        btnCancle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnCancle.setTypeface(Typeface.DEFAULT);
        // Wired to clickCancle, so this button does nothing but dismiss.
        btnCancle.setOnClickListener(clickCancle);
        return btnCancle;
    }
}
