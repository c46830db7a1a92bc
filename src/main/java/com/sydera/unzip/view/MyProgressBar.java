/*
 * A ProgressBar forced into the platform's horizontal style, with its maximum fixed at 100 so
 * progress values act as percentages.
 */
package com.sydera.unzip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，进度范围0到100
 */
public class MyProgressBar extends ProgressBar {
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
