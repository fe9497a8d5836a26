package com.pelretec.degree.qrcode.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pelretec.degree.R;
import com.pelretec.degree.qrcode.QRCodeScanActivity;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 * 
 */
public final class QRCodeFinderView extends View {
	private static final long ANIMATION_DELAY = 200L;
	private static final int OPAQUE = 255;
	/**
	 * Eight alpha steps, one per 200 ms redraw, make one laser pulse last 1.6 s.
	 */
	private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
	/**
	 * Null until the first live draw, then fixed: later framing-rect changes are not picked up.
	 */
	private Rect mFrameRect; /* 扫描方框的边界 */
	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int greenColor;
	private final int resultPointColor;
	private int scannerAlpha;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;
	private float mDis;
	private float mSide;
	private float mHight;
	private Paint mLaserPaint;

	// This constructor is used when the class is built from an XML resource.
	public QRCodeFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		greenColor = resources.getColor(R.color.viewfinder_green);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		scannerAlpha = 0;
		possibleResultPoints = new HashSet<ResultPoint>(5);
		// 未设置屏幕密度时使用默认值
		if (QRCodeScanActivity.mDensity == 0.0f) {
			QRCodeScanActivity.mDensity = 2.0f;
		}
		// At density 2: mDis 100 px, mSide 4 px, mHight 50 px.
		mDis = 50.0f * QRCodeScanActivity.mDensity;
		mSide = 2.0f * QRCodeScanActivity.mDensity;
		mHight = 25.0f * QRCodeScanActivity.mDensity;
		mLaserPaint = new Paint();
		mLaserPaint.setAntiAlias(false);
		mLaserPaint.setColor(greenColor);
		mLaserPaint.setStrokeWidth(3.0f * QRCodeScanActivity.mDensity);
		BlurMaskFilter filter = new BlurMaskFilter(2.0f * QRCodeScanActivity.mDensity, BlurMaskFilter.Blur.NORMAL);
		mLaserPaint.setMaskFilter(filter);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the camera manager and its framing rect exist.
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		int left = frame.left;
		int top = frame.top;
		int right = frame.right;
		int bottom = frame.bottom;

		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The clear hole is the frame stretched by mDis above and below. With top 300 and density
		// 2 it starts at y 200.
		canvas.drawRect(0, 0, width, top - mDis, paint);
		canvas.drawRect(0, top - mDis, left, bottom + mDis + 1, paint);
		canvas.drawRect(right + 1, top - mDis, width, bottom + mDis + 1, paint);
		canvas.drawRect(0, bottom + 1 + mDis, width, height + mDis, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(OPAQUE);
			// The bitmap sits at the frame origin, not at the stretched top.
			canvas.drawBitmap(resultBitmap, left, top, paint);
		} else {

			if(mFrameRect == null) {
				mFrameRect = new Rect();
				mFrameRect.left = left;
				mFrameRect.top = (int) (top - mDis);
				mFrameRect.bottom = (int) (bottom + mDis);
				mFrameRect.right = right;
			}
			// Draw the frame border
			paint.setColor(frameColor);
			canvas.drawRect(left, top - mDis, right + 1, top + 2 - mDis, paint);
			canvas.drawRect(left, top + 2 - mDis, left + 2, bottom - 1 + mDis, paint);
			canvas.drawRect(right - 1, top - mDis, right + 1,
					bottom - 1 + mDis, paint);
			canvas.drawRect(left, bottom - 1 + mDis, right + 1,
					bottom + 1 + mDis, paint);

			// Draw the corner marks
			paint.setColor(greenColor);
			// Each corner is two bars 2*mSide thick and mHight long, centred on the stretched
			// border.
			canvas.drawRect(left - mSide, top - mDis - mSide, left + mSide + mHight, top - mDis + mSide, paint);
			canvas.drawRect(left - mSide, top - mDis - mSide, left + mSide, top - mDis + mHight + mSide, paint);
			canvas.drawRect(right - mHight - mSide, top - mDis - mSide, right + mSide, top - mDis + mSide, paint);
			canvas.drawRect(right - mSide, top + mSide - mDis, right + mSide, top - mDis + mHight + mSide, paint);
			canvas.drawRect(left - mSide,bottom + mDis - mHight + 1, left + mSide,bottom + mDis - 1, paint);
			canvas.drawRect(left - mSide, bottom + mDis - mSide, left + mHight + mSide,bottom + mDis +mSide, paint);
			canvas.drawRect(right - mHight,bottom + mDis - mSide, right + mSide,bottom + mDis + mSide, paint);
			canvas.drawRect(right - mSide, bottom + mDis - mHight - mSide, right + mSide,bottom + mDis + mSide, paint);

			// Draw the laser scanner line through the middle to show decoding is active
			mLaserPaint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
			// Wraps to 0 after the last entry.
			scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
			// The stretch is equal above and below, so this is also the middle of mFrameRect.
			int middle = frame.height() / 2 + top;
			canvas.drawLine(mFrameRect.left + mSide, middle, mFrameRect.right - mSide, middle,  mLaserPaint);

			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			// Each batch is drawn once at full alpha and radius 6, then once more at half alpha
			// and radius 3, then dropped. A new set takes later callbacks so the drawn batch is
			// not changed.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are relative to the unstretched frame's top-left.
					canvas.drawCircle(left + point.getX(), top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(OPAQUE / 2);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(left + point.getX(), top + point.getY(), 3.0f, paint);
				}
			}

			// Request another update at the animation interval, but only repaint the framing rect,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
		}
	}

	/**
	 * Clears the result bitmap so the live scanning display returns.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap instead of the live scanning display.
	 * 
	 * @param barcode An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * A HashSet, so points equal to one already held are dropped.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
	
	/**
	 * Null until the first draw without a result bitmap.
	 */
	public Rect getFramRect() {
		return mFrameRect;
	}
}
