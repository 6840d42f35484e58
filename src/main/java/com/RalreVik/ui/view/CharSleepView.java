package com.RalreVik.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.RalreVik.R;

/**
 * A bar chart, one bar per value, scaled to the largest. For a day's 96 sleep slots a -1 (asleep
 * without motion) is a full bar in the calm colour, and setData sums the day's sleep.
 */
public class CharSleepView extends View {

	/** Minutes with any sleep data, and the calm ones among them, of the last setData. */
	public static int currentSleepTime;
	public static int currentBestSleepTime;

	private int[] mData = new int[0];
	private Paint mPaint = new Paint();

	public CharSleepView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setData(int[] data) {
		mData = data;
		currentSleepTime = 0;
		currentBestSleepTime = 0;
		for (int value : data) {
			if (value != 0) {
				currentSleepTime += 15;
			}
			if (value == -1) {
				currentBestSleepTime += 15;
			}
		}
		invalidate();
	}

	public View getView() {
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = 1;
		for (int value : mData) {
			max = Math.max(max, value);
		}
		float width = (float) getWidth() / Math.max(mData.length, 1);
		for (int i = 0; i < mData.length; i++) {
			float height = mData[i] == -1 ? getHeight() : (float) getHeight() * mData[i] / max;
			mPaint.setColor(getResources().getColor(mData[i] == -1 ? R.color.blue_back : R.color.progress_char_color));
			canvas.drawRect(i * width, getHeight() - height, (i + 1) * width - 1, getHeight(), mPaint);
		}
	}
}
