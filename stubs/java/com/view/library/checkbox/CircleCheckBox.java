/*
 * Stand-in for the round tick view com.view.library.checkbox.CircleCheckBox: a circle drawn with
 * Canvas, filled when checked. A tap flips the state, then tells the listener; setChecked only
 * sets the state.
 */
package com.view.library.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleCheckBox extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private static final int SIZE_DP = 20;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;
	private OnCheckedChangeListener listener;

	public CircleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
		paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		paint.setColor(checked ? Color.parseColor("#2196F3") : Color.GRAY);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
