package com.dorrivia.coverflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A row of images of one width, the centred one in the middle of the view. A tap on an image tells
 * onImageClick; a horizontal drag moves the row and, on release, centres the nearest image.
 */
public class Coverflow extends View {

	private volatile Bitmap[] images;
	private volatile int imageWidth;
	private volatile int separation;
	/** Distance in pixels from the first image's centre to the view's centre. */
	private float offset;
	private volatile OnImageChangeListener listener;
	private ValueAnimator animator;
	private float lastX;
	private boolean dragging;

	public Coverflow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called off the UI thread: it only keeps the images and asks for a redraw. reflect is
	 * not used: the images are drawn plain.
	 */
	public void setImagesWithWidth(Bitmap[] images, int width, boolean reflect) {
		this.imageWidth = width;
		this.images = images;
		postInvalidate();
	}

	public void setSeparation(int separation) {
		this.separation = separation;
		postInvalidate();
	}

	public void setOnImageChangeListener(OnImageChangeListener listener) {
		this.listener = listener;
	}

	/** Centres image i at once. */
	public void gotoIcon(int i) {
		if (images == null || i < 0 || i >= images.length)
			return;
		if (animator != null)
			animator.cancel();
		offset = i * step();
		invalidate();
		if (listener != null)
			listener.onImageChange(i);
	}

	/** Moves the row until image i is centred, then tells onImageChange. */
	public void centerIcon(final int i) {
		if (images == null || i < 0 || i >= images.length)
			return;
		if (animator != null)
			animator.cancel();
		animator = ValueAnimator.ofFloat(offset, i * step());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && listener != null)
					listener.onImageChange(i);
			}
		});
		animator.start();
	}

	/** A row no longer shown arrives nowhere: its move stops untold. */
	@Override
	protected void onDetachedFromWindow() {
		if (animator != null)
			animator.cancel();
		super.onDetachedFromWindow();
	}

	private float step() {
		return imageWidth + separation;
	}

	/** Where image i is drawn, or null when it has no picture. */
	private RectF bounds(int i) {
		Bitmap b = images[i];
		if (b == null || b.getWidth() == 0)
			return null;
		float height = (float) b.getHeight() * imageWidth / b.getWidth();
		float left = getWidth() / 2f - imageWidth / 2f + i * step() - offset;
		float top = (getHeight() - height) / 2f;
		return new RectF(left, top, left + imageWidth, top + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap[] images = this.images;
		if (images == null)
			return;
		for (int i = 0; i < images.length; i++) {
			RectF r = bounds(i);
			if (r != null && r.right >= 0 && r.left <= getWidth())
				canvas.drawBitmap(images[i], null, r, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (images == null || images.length == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null)
				animator.cancel();
			lastX = event.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			if (!dragging && Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
				return true;
			dragging = true;
			lastX = event.getX();
			offset -= dx;
			invalidate();
			if (listener != null)
				listener.onScroll();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				centerIcon(Math.max(0, Math.min(images.length - 1, Math.round(offset / step()))));
			} else if (listener != null) {
				for (int i = 0; i < images.length; i++) {
					RectF r = bounds(i);
					if (r != null && r.contains(event.getX(), event.getY())) {
						listener.onImageClick(i);
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
