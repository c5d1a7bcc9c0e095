/*
 * Draws a vertical index of the letters A to Z plus "#", with equal slices of height per letter.
 * The touched letter is drawn larger, bold and blue. dispatchTouchEvent maps the touch Y to a
 * letter index and, only when the index changes, tells the listener and shows the letter in an
 * optional TextView. Lifting the finger clears the highlight, background and label. Text sizes are
 * fixed in the constructors from the screen metrics, which needs the context to be an Activity.
 */
package com.mt.wbl.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;

public class SideBar extends View {
	// 触摸事件
	private OnTouchingChangedListener listener = new OnTouchingChangedListener() {
		@Override
		public void onTouchingLetterChanged(String letter) {
		}
	};
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	private Paint paint = new Paint();
	/**
	 * -1 means no letter is highlighted; onDraw compares each index against this value.
	 */
	private int position = -1;
	private TextView chooseTextView;
	private Activity activity;
	private int textSize;
	private int chooseTextSize;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
		computeTextSizes();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		computeTextSizes();
	}

	public SideBar(Context context) {
		super(context);
		activity = (Activity) context;
		computeTextSizes();
	}

	public void setShowChooseText(TextView textView) {
		this.chooseTextView = textView;
	}

	private void computeTextSizes() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int startTextSize = 40;
		int startChooseSize = 60;
		// The smaller of the two screen ratios scales both sizes. For 1080 by 1920, the ratios are
		// 1.5 and about 0.97, so the text size is round(38.79) = 39 and the chosen size is
		// round(58.18) = 58.
		float ratio = Math.min(metrics.widthPixels / 720f,
				metrics.heightPixels / 1980f);
		float textR = startTextSize * ratio;
		textSize = Math.round(textR);
		float chooseR = startChooseSize * ratio;
		chooseTextSize = Math.round(chooseR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// With integer division, a height of 540 gives 20 pixels per letter. Letter i has its
		// baseline at 20 * (i + 1), so "A" sits at 20 and "#" at 540.
		int perHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// The paint is set up again each time through the loop because reset at the end clears
			// the highlight settings from the previous letter.
			paint.setColor(this.getResources().getColor(R.color.text_black));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true); // 消除锯齿
			paint.setTextSize(textSize);
			if (i == position) {
				paint.setColor(this.getResources().getColor(R.color.blue));
				paint.setTextSize(chooseTextSize);
				paint.setFakeBoldText(true);
			}
			// This centres each letter horizontally using its own measured width.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = perHeight * i + perHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// The event's Y is already relative to this view. Values above the view map to the first
		// letter and values below it map to the last.
		final float y = event.getY();
		final int oldPosition = position;
		final int letterIndex;

		// With a height of 540, y = 250 gives (int)(12.5) = 12, which is "M". A y exactly at the
		// height gives 27, one past the end, and the range checks below keep that index away from
		// the listener and the label.
		if (y >= 0 && y <= this.getHeight())
			letterIndex = (int) (y / getHeight() * letters.length);
		else if (y > this.getHeight()) {
			letterIndex = letters.length - 1;
		} else {
			letterIndex = 0;
		}
		if (action == MotionEvent.ACTION_UP) {
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			position = -1;
			if (chooseTextView != null) {
				chooseTextView.setVisibility(View.INVISIBLE);
			}
		} else {
			this.setBackgroundColor(this.getResources().getColor(
					R.color.settings_item_your_friend));
			// The listener and label update only when the finger crosses into a new letter, not on
			// every move within the same one.
			if (oldPosition != letterIndex) {
				if (letterIndex >= 0 && letterIndex < letters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[letterIndex]);
					}
				}
				if (chooseTextView != null
						&& letterIndex != letters.length) {
					chooseTextView.setText(letters[letterIndex]);
					chooseTextView.setVisibility(View.VISIBLE);
				}
				position = letterIndex;
			}
		}
		invalidate();
		// Consuming every event keeps the whole gesture, including ACTION_UP, delivered to this
		// view.
		return true;

	}

	public void setOnTouchingChangedListener(
			OnTouchingChangedListener onTouchingChangedListener) {
		this.listener = onTouchingChangedListener;
	}

	public interface OnTouchingChangedListener {
		public void onTouchingLetterChanged(String letter);
	}
}
