package org.cocos2dx.javascript.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picked image under the crop box: one finger drags it, two fingers pinch-zoom
 * it, and it always covers the box.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleGestureDetector;
	private int mHorizontalPadding;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	/**
	 * The crop box: a square getWidth() - 2 x padding wide, centred vertically.
	 */
	static RectF clipBox(View view, int horizontalPadding)
	{
		int side = view.getWidth() - 2 * horizontalPadding;
		float top = (view.getHeight() - side) / 2f;
		return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitToBox();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitToBox();
	}

	/**
	 * Scales the image so that it just covers the box, and centres it there.
	 */
	private void fitToBox()
	{
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0)
			return;
		RectF box = clipBox(this, mHorizontalPadding);
		float scale = Math.max(box.width() / drawable.getIntrinsicWidth(), box.height() / drawable.getIntrinsicHeight());
		mMatrix.setTranslate(box.centerX() - drawable.getIntrinsicWidth() / 2f, box.centerY() - drawable.getIntrinsicHeight() / 2f);
		mMatrix.postScale(scale, scale, box.centerX(), box.centerY());
		setImageMatrix(mMatrix);
	}

	/**
	 * Scales up and moves the image back where it would leave part of the box uncovered.
	 */
	private void keepBoxCovered()
	{
		Drawable drawable = getDrawable();
		RectF box = clipBox(this, mHorizontalPadding);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float scale = Math.max(box.width() / rect.width(), box.height() / rect.height());
		if (scale > 1)
		{
			mMatrix.postScale(scale, scale, box.centerX(), box.centerY());
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		float dx = rect.left > box.left ? box.left - rect.left : Math.max(box.right - rect.right, 0);
		float dy = rect.top > box.top ? box.top - rect.top : Math.max(box.bottom - rect.bottom, 0);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		if (getDrawable() == null)
			return true;
		mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		keepBoxCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleGestureDetector.onTouchEvent(event);
		int pointerCount = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < pointerCount; i++)
		{
			x += event.getX(i) / pointerCount;
			y += event.getY(i) / pointerCount;
		}
		// a finger more or less moves the centre of the fingers: start the drag from there
		if (pointerCount != mLastPointerCount)
		{
			mLastPointerCount = pointerCount;
			mLastX = x;
			mLastY = y;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getDrawable() != null)
		{
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			keepBoxCovered();
		}
		mLastX = x;
		mLastY = y;
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
			mLastPointerCount = 0;
		return true;
	}

	/**
	 * The pixels under the crop box.
	 */
	public Bitmap clip()
	{
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		RectF box = clipBox(this, mHorizontalPadding);
		return Bitmap.createBitmap(bitmap, (int) box.left, (int) box.top, (int) box.width(), (int) box.height());
	}
}
