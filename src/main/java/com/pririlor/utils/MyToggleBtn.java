/*
 * Draws a rounded on/off switch and flips its state on each click. performClick() toggles
 * currState, repaints and tells the listener before the normal click handling, while
 * setCurrState() only repaints, with no callback. onDraw() derives every shape from the current
 * width and height.
 */
package com.pririlor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 点击切换开关状态并通知 OnChangeListener
 */
public class MyToggleBtn extends View {

	public interface OnChangeListener {
		void onChange(MyToggleBtn toggleButton, boolean checked);
	}

	/**
	 * 开启时的底色(绿)
	 */
	private static final int COLOR_ON = Color.rgb(104, 192, 74);
	/**
	 * 关闭时的底色(灰)
	 */
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	private boolean currState;
	private OnChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public MyToggleBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable is needed so touches reach performClick().
		setClickable(true);
	}

	public void setCurrState(boolean state) {
		currState = state;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		currState = !currState;
		invalidate();
		if (listener != null) {
			listener.onChange(this, currState);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 50×28 dp scaled by density, e.g. 100×56 px at density 2; resolveSize()
		// lets an exact or smaller parent limit win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height serves as both corner radius and knob radius, so the ends are
		// semicircles and the knob centre sits r from one end; r - 2 leaves a 2 px rim.
		float r = h / 2f;
		// 底
		paint.setColor(currState ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块: 开在右, 关在左
		paint.setColor(Color.WHITE);
		float cx = currState ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
