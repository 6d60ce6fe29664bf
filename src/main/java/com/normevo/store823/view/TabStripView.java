package com.normevo.store823.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab views inside a SlidingTabLayout, one child per page in page order. Draws a divider
 * between neighbouring tabs in the divider colours, which repeat when there are fewer colours than
 * dividers.
 */
public class TabStripView extends LinearLayout {

	private final Paint dividerPaint = new Paint();
	private int[] dividerColors = new int[0];

	public TabStripView(Context context) {
		super(context);
		// LinearLayout skips onDraw by default; the dividers are drawn there, so drawing is turned
		// back on.
		setWillNotDraw(false);
		setOrientation(HORIZONTAL);
	}

	public void setDividerColors(int... colors) {
		dividerColors = colors;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dividerColors.length == 0) {
			return;
		}
		int height = getHeight();
		// There is one divider fewer than tabs. Example: 4 tabs and colours {A, B} give dividers
		// A, B, A.
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(dividerColors[i % dividerColors.length]);
			// Each line covers the middle half of the strip's height, from 1/4 to 3/4.
			canvas.drawLine(child.getRight(), height / 4, child.getRight(), height * 3 / 4, dividerPaint);
		}
	}
}
