/*
 * Plays a three-stage pulse on a view, scaling it up in two steps and then back to normal size,
 * with X and Y scaling in lockstep.
 */
package com.xiaomi.d.aclient.plugin.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtils {

	public static void animVoiceBtnScale(View v) {
		if (v != null) {
			ObjectAnimator o1X = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.4f);
			ObjectAnimator o1Y = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.4f);
			ObjectAnimator o2X = ObjectAnimator
					.ofFloat(v, "scaleX", 1.4f, 2.2f);
			ObjectAnimator o2Y = ObjectAnimator
					.ofFloat(v, "scaleY", 1.4f, 2.2f);
			ObjectAnimator o3X = ObjectAnimator
					.ofFloat(v, "scaleX", 2.2f, 1.0f);
			ObjectAnimator o3Y = ObjectAnimator
					.ofFloat(v, "scaleY", 2.2f, 1.0f);

			AnimatorSet set = new AnimatorSet();
			set.play(o1X).with(o1Y);
			set.play(o2X).after(o1X);
			set.play(o2Y).after(o1Y);
			set.play(o3X).after(o2X);
			set.play(o3Y).after(o2Y);
			// setDuration applies to every child animator, so each stage takes 200 ms and the
			// whole pulse about 600 ms.
			set.setDuration(200);
			set.start();
		}
	}

}
