package com.RalreVik.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.RalreVik.R;

/**
 * A goal ring: the grey track when isTrack is set, and an arc from the top, clockwise, over
 * mPercent of the circle. It fills the layout it is added to.
 */
public class RoundView extends View {

	protected int mPercent;
	protected boolean isTrack;
	protected int mColor;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColor = getResources().getColor(R.color.orange_light);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
				(getWidth() + size) / 2, (getHeight() + size) / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		if (isTrack) {
			mPaint.setColor(getResources().getColor(R.color.progeress_gray));
			canvas.drawArc(oval, 0, 360, false, mPaint);
		}
		if (mPercent > 0) {
			mPaint.setColor(mColor);
			canvas.drawArc(oval, -90, 360f * Math.min(mPercent, 100) / 100, false, mPaint);
		}
	}
}
