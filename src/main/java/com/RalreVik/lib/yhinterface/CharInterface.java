/*
 * Callback that builds and returns a View for the given Context.
 */
package com.RalreVik.lib.yhinterface;

import android.content.Context;
import android.view.View;

/**
 * 获取View的回调函数
 */
public interface CharInterface {
	View execute(Context context);
}
