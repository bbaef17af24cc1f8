/*
 * Abstract full-screen popup that stacks a dimmed black background under a content container,
 * which a subclass fills through addView. The constructor builds both views. initAddView then
 * aligns the container to the top, bottom or center and, for top and bottom, measures it to get
 * the slide-in offset. Each show override fades the background and schedules the content to appear
 * 100 ms later, then calls PopupWindow's own show. Tapping the background dismisses through
 * disMissPop.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.xiaomi.d.aclient.lib.R;

public abstract class BasicPop extends PopupWindow {
	public static final int POP_BOTTOM_GO = 0;
	public static final int POP_CENTER_GO = 1;
	public static final int POP_TOP_GO = 2;
	/**
	 * Holds one of the POP_*_GO values; any other value matches no case in initAddView, so the
	 * container gets no alignment and addView is never called.
	 */
	private int mPopDirection;
	protected Context mContext;
	
	private RelativeLayout bgView;
	private RelativeLayout rootView;
	private RelativeLayout contentLayout;
	/**
	 * Start offset of the slide: minus the content height for top, plus it for bottom, and 0 for
	 * center.
	 */
	private float fromYDelta;
	private int mDuration;
	
	/**
	 * timeCost is used in milliseconds for both the background fade and the content slide.
	 */
	public BasicPop(Context context,int popDirection,int timeCost) {
		super(context);
		this.mContext = context;
		initPopView(context);
		setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		setOutsideTouchable(true);
		setFocusable(true);
		mPopDirection = popDirection;
		mDuration = timeCost;
		// Calls the subclass's addView from this constructor, before the subclass's own field
		// initializers and constructor body have run.
		initAddView();
		setContentView(rootView);
	}

	protected void initPopView(Context context) {
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		rootView = new RelativeLayout(context);
		rootView.setLayoutParams(rlParam);

		bgView = new RelativeLayout(context);
		RelativeLayout.LayoutParams bgViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		bgView.setLayoutParams(bgViewParam);
		bgView.setBackgroundResource(R.color.black);
		rootView.addView(bgView);
		
		contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParam);
		// Kept hidden until the delayed task in contentTransAnim shows it.
		contentLayout.setVisibility(View.GONE);
		contentLayout.setBackgroundResource(R.color.transparent);
		rootView.addView(contentLayout);
		
		setBgViewClick();
	}

	/**
     * addview的时候一定要注意densp 转px
     */
    abstract protected void addView(Context context, RelativeLayout container);

	protected void initAddView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		switch (mPopDirection) {
		case POP_TOP_GO:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			contentLayout.setLayoutParams(params);
			addView(mContext, contentLayout);
			// Measured after addView so the height covers the added content; for 300 px of content
			// the slide starts at -300, above its final spot.
			fromYDelta = -getLayoutHeight();
			break;
		case POP_BOTTOM_GO:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			contentLayout.setLayoutParams(params);
			addView(mContext, contentLayout);
			fromYDelta = getLayoutHeight();
			break;
		case POP_CENTER_GO:
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			contentLayout.setLayoutParams(params);
			addView(mContext, contentLayout);
			break;
		}
	}

	/**
	 * Measures with a width spec of 0, which is unspecified mode, so the result is the content's
	 * own height rather than its on-screen height.
	 */
	protected int getLayoutHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        int height = layoutParams.height;
        int childHeight;
        // Only a positive height is a fixed pixel size; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // fall to the unspecified spec.
        if (height > 0) {
            childHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            childHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        contentLayout.measure(0, childHeight);
        return contentLayout.getMeasuredHeight();
    }

	protected void setBgViewAnim() {
		contentLayout.setVisibility(View.GONE);
		
		ObjectAnimator bgViewAnim = ObjectAnimator.ofFloat(bgView, "alpha", 0, 0.5f);   
		bgViewAnim.setDuration(mDuration);   
		bgViewAnim.start();  
	}
	
	protected void setBgViewClick() {
		bgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disMissPop();
			}
		});
	}
	
	protected void contentTransAnim() {
		// new Handler() binds to the calling thread's looper, so the show methods need a looper
		// thread such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
			     if(mPopDirection != POP_CENTER_GO){
                    contentLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", fromYDelta, 0);   
                    contentAnim.setDuration(mDuration);   
                    // Factor 2 makes the slide start slowly and speed up until it reaches its
                    // final place.
                    contentAnim.setInterpolator(new AccelerateInterpolator(2));
                    contentAnim.start();  
                     
                 }else{
                     contentLayout.setVisibility(View.VISIBLE);
                 }
			}
		},100);  
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		setBgViewAnim();
		contentTransAnim();
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		setBgViewAnim();
		contentTransAnim();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		setBgViewAnim();
		contentTransAnim();
		super.showAtLocation(parent, gravity, x, y);
	}
	
	protected void disMissPop() {
		dismiss();
	}
}
