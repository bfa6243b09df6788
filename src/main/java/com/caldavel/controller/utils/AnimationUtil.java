/*
 * Builds a blinking alpha animation in which each 150 ms pass fades a view from full opacity to
 * 30%, and reverse mode plays alternate passes back up.
 */
package com.caldavel.controller.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 动画工具
 */
public class AnimationUtil
{
	public AnimationUtil(Context context)
	{
	}

	/**
	 * 淡出再淡入，repeatCount 为往返次数
	 */
	public Animation getAlphaAnimation(Context context, int repeatCount)
	{
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(150);
		animation.setRepeatMode(Animation.REVERSE);
		// The count adds to the first pass: 2 gives three passes of 450 ms in all, and the last
		// pass fades.
		animation.setRepeatCount(repeatCount);
		return animation;
	}
}
