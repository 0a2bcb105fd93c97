/*
 * An ImageView that clips whatever it draws to a rectangle with corners rounded by 10
 * density-independent pixels, set before the normal image drawing runs.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		int w = getWidth();
		int h = getHeight();
		// The cast requires the view's context to be an Activity, since display metrics are read
		// from its window manager.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		float density = metrics.density;
		// The 10 dp radius is converted to pixels; for example, density 2.75 gives 27.5, which
		// rounds to 28.
		int round = Math.round(10 * density);
		clipPath.addRoundRect(new RectF(0, 0, w, h), round, round,
				Path.Direction.CCW);
		// The clip must be set before super.onDraw so that the image is cut to the rounded shape.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
