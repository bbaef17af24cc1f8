package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.d.aclient.lib.R;

/**
 * A row of one-digit boxes for a verification code. Typing moves to the next box, delete on an
 * empty box goes back, and the listener gets the whole code once every box is filled.
 */
public class VerificationCodeInput extends LinearLayout {

	public interface Listener {
		void onComplete(String content);
	}

	private Listener mListener;
	private final EditText[] mBoxes;

	public VerificationCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vericationCodeInput);
		int box = a.getInt(R.styleable.vericationCodeInput_box, 4);
		int childWidth = a.getDimensionPixelSize(R.styleable.vericationCodeInput_child_width, LayoutParams.WRAP_CONTENT);
		int childHeight = a.getDimensionPixelSize(R.styleable.vericationCodeInput_child_height, LayoutParams.WRAP_CONTENT);
		int hPadding = a.getDimensionPixelSize(R.styleable.vericationCodeInput_child_h_padding, 0);
		a.recycle();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mBoxes = new EditText[box];
		for (int i = 0; i < box; i++) {
			final int index = i;
			EditText edit = new EditText(context);
			edit.setGravity(Gravity.CENTER);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
			LayoutParams lp = new LayoutParams(childWidth, childHeight);
			lp.setMargins(hPadding, 0, hPadding, 0);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 1) {
						if (index + 1 < mBoxes.length) {
							mBoxes[index + 1].requestFocus();
						}
						checkComplete();
					}
				}
			});
			edit.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& mBoxes[index].length() == 0 && index > 0) {
						mBoxes[index - 1].setText("");
						mBoxes[index - 1].requestFocus();
						return true;
					}
					return false;
				}
			});
			mBoxes[i] = edit;
			addView(edit, lp);
		}
	}

	public void setOnCompleteListener(Listener listener) {
		mListener = listener;
	}

	/** Empties every box and puts the cursor in the first. */
	public void clearContent() {
		for (int i = mBoxes.length - 1; i >= 0; i--) {
			mBoxes[i].setText("");
		}
		mBoxes[0].requestFocus();
	}

	private void checkComplete() {
		StringBuilder code = new StringBuilder();
		for (EditText box : mBoxes) {
			if (box.length() == 0) {
				return;
			}
			code.append(box.getText());
		}
		if (mListener != null) {
			mListener.onComplete(code.toString());
		}
	}
}
