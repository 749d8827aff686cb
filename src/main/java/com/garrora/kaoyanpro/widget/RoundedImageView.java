package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/*****
 * 功能描述:圆形图片(头像)
 * 
 * Draws its image as usual, then clears everything outside the largest circle that fits inside
 * the padding, centred in the view. The image keeps its scaleType, so centerCrop fills the circle.
 *****/
public class RoundedImageView extends ImageView {

	private Paint mMaskPaint;
	private Path mMaskPath;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mMaskPath = new Path();
		// The inverse fill covers all but the circle, so drawing it clears the corners.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float contentWidth = width - getPaddingLeft() - getPaddingRight();
		float contentHeight = height - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		float centerX = getPaddingLeft() + contentWidth / 2f;
		float centerY = getPaddingTop() + contentHeight / 2f;
		mMaskPath.reset();
		mMaskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

		// The layer keeps the clearing to this view's own pixels, not the window behind it.
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(saveCount);
	}
}
