package org.cocos2dx.javascript.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Dims everything outside the crop box and draws a border round it.
 */
public class ClipImageBorderView extends View {

	private final Paint mPaint = new Paint();
	private int mHorizontalPadding;

	public ClipImageBorderView(Context context)
	{
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.WHITE);
	}

	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		RectF box = ClipZoomImageView.clipBox(this, mHorizontalPadding);
		canvas.save();
		canvas.clipOutRect(box);
		canvas.drawColor(0xAA000000);
		canvas.restore();
		canvas.drawRect(box, mPaint);
	}
}
