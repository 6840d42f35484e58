package com.RalreVik.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The Home and Activity goal ring. Type 0 is the empty ring, which covers the rings drawn before
 * it; type 1 is the arc alone, filled to value percent, drawn over it.
 */
public class HomeRoundView extends RoundView {

	public HomeRoundView(Context context, AttributeSet attrs, ViewGroup layout, int type, int value) {
		super(context, attrs);
		isTrack = type == 0;
		mPercent = type == 1 ? value : 0;
	}
}
