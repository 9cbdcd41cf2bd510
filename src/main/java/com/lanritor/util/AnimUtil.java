/*
 * Fades a view out or in with an AlphaAnimation that keeps its final alpha. The latest animation
 * of each kind is kept in a static field, so a new call cancels the previous one of the same kind
 * before starting.
 */
package com.lanritor.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimUtil
{
	/**
	 * 渐隐动画
	 */
	public static AlphaAnimation mHideAnimation = null;

	/**
	 * 渐显动画
	 */
	public static AlphaAnimation mShowAnimation = null;

	/**
	 * 渐隐
	 * @param view
	 * @param duration
	 */
	public static void setHideAnimation(View view, int duration)
	{
		// A null view or a negative duration is ignored.
		if (null == view || duration < 0)
		{
			return;
		}

		if (null != mHideAnimation)
		{
			// The field is shared by all views, so fading out one view cancels a fade-out still
			// running on another.
			mHideAnimation.cancel();
		}

		// 透明度
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		// 动画时间
		mHideAnimation.setDuration(duration);
		// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
		mHideAnimation.setFillAfter(true);

		// 启动Animation
		view.startAnimation(mHideAnimation);
	}

	/**
	 * 渐显
	 * @param view
	 * @param duration
	 */
	public static void setShowAnimation(View view, int duration)
	{
		if (null == view || duration < 0)
		{
			return;
		}

		if (null != mShowAnimation)
		{
			mShowAnimation.cancel();
		}

		// 透明度
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		// 动画时间
		mShowAnimation.setDuration(duration);
		// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
		mShowAnimation.setFillAfter(true);

		// 启动Animation
		view.startAnimation(mShowAnimation);
	}
}
