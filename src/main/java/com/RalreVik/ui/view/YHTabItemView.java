/*
 * Inflates the tab indicator layout into this LinearLayout and sets its image and label from the
 * two given resource ids.
 */
package com.RalreVik.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalreVik.R;

/**
 * A tab's indicator: its icon over its label.
 */
public class YHTabItemView extends LinearLayout {

	public YHTabItemView(Context context, int iconResId, int labelResId) {
		super(context);
		inflate(context, R.layout.view_tab_indicator, this);
		((ImageView) findViewById(R.id.iv_tab_view)).setImageResource(iconResId);
		((TextView) findViewById(R.id.label)).setText(labelResId);
	}
}
