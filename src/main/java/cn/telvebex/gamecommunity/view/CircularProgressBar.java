/*
 * Draws progress as an orange arc that starts at the top and sweeps clockwise in proportion to
 * mProgress over mMax. init sets the paint and the arc bounds from two dimension resources, and it
 * must run before any draw with mMax above zero. setMax and setProgress store a value and request
 * a redraw.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 圆形进度条
 */
public class CircularProgressBar extends View {
	private Paint mPaint;
	private int mPaintStroke = 5;
	private int mMax = 0;
	private int mProgress = 0;
	private float mStart, mSweep;
	private RectF mCircle;

	public CircularProgressBar(Context context) {
		super(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return mMax;
	}

	public int getProgress() {
		return mProgress;
	}

	public void init(int width, int height) {
		mPaint = new Paint();
		mPaintStroke = getContext().getResources().getDimensionPixelSize(ResourcesUtil.getDimen("gc_user_level_paint_stroke"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintStroke);
		mPaint.setColor(Color.rgb(255, 144, 0));

		int top = getContext().getResources().getDimensionPixelSize(ResourcesUtil.getDimen("gc_user_level_top"));
		// The arc's bounds are inset by the gc_user_level_top margin on every side of the given
		// width and height.
		mCircle = new RectF(top, top, width - top, height - top);
		mStart = 270;
	}

	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while mMax is 0 or the progress exceeds it. For example, 25 of 100
		// sweeps 90 degrees starting from 270, which is a quarter circle from the top.
		if (mMax >= mProgress && mMax > 0) {
			mSweep = 360 * ((float) mProgress / mMax);
			canvas.drawArc(mCircle, mStart, mSweep, false, mPaint);
		}
	}

	public void setMax(int max) {
		this.mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		invalidate();
	}
}
