package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * EditText that can be bound to an ImageView acting as a clear button. The image shows only while
 * the field is focused and non-empty.
 */
public class DEditText extends EditText {
    private final String TAG = "MyEditText";
    private ImageView bRight;                         // displayed on the right edge
    private Rect      rBounds;                        // picture bounds

    public DEditText(Context context) {
        super(context);
    }

    public DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called only once an image is bound.
     */
    private void initEditText() {
        setEditTextDrawable();
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditTextDrawable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * make the right graphics visiable or not
     */
    private void setEditTextDrawable() {
        if (bRight == null)
            return;
        if (getText().toString().length() == 0 || !isFocused())
            bRight.setVisibility(View.GONE);
        else
            bRight.setVisibility(View.VISIBLE);
    }

    /**
     * A null image is ignored and any previously bound image is kept.
     */
    public void setbinderImg(ImageView img){
        if(img != null){
            bRight = img;

            initEditText();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        rBounds = null;
    }

    /**
     * clear the ctrl， and get the cursor
     */
    public void clearAndFocus() {
        this.setText("");
        setFocus();
    }

    public void setFocus() {
        requestFocus();
        setSelected(true);
        setEditTextDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (bRight != null)
            if (focused) {
                // when getting focus, can display the right graphics
                setEditTextDrawable();
            }
            else {
                // when losing focus, hide graphics
                bRight.setVisibility(View.GONE);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (isEnabled() && bRight != null) {
                // released over the area where the right graphics is shown
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The drawable's bounds width sets how wide the clear-tap zone at the right
                    // edge is.
                    rBounds = bRight.getDrawable().getBounds();
                    int i = (int) event.getX();
                    // Counts as a clear tap when x (local to this view) is past its width minus the
                    // drawable width. For example, with a width of 600 and a 48 px drawable, any x
                    // above 552 clears the field. The event is changed to CANCEL before it reaches the
                    // normal EditText handling.
                    if (i > getWidth() - rBounds.width()) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        // clear editText
                        clearAndFocus();
                    }
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shakes the view to signal wrong input.
     */
    public void setShakeAnimation() {
        // Shakes through two full cycles.
        this.startAnimation(shakeAnimation(2));
    }

    /**
     * Builds a horizontal shake animation.
     * <p>
     * CycleTimes means circle times
     */
    public static Animation shakeAnimation(int CycleTimes) {
        // Moves up to 10 px horizontally. CycleInterpolator swings it back and forth over 300 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(300);
        return translateAnimation;
    }
}
