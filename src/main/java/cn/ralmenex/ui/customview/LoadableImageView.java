/*
 * Shows a frame animation while an image loads and reports the start, success or failure of each
 * load to an optional ImageLoadListener. loadImage calls preLoadImage and then postLoadImage,
 * which stops the animation and, when a bitmap is present, shows it with the stored scale type.
 */
package cn.ralmenex.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadableImageView extends ImageView {
	private Bitmap mBitmap;
	private ScaleType mScaleType = null;
	private ImageLoadListener mImageLoadListener;
	private AnimationDrawable animLoading;

	public LoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadableImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * The drawable present at construction is cast to AnimationDrawable, so it must be one; the
	 * animation is drawn with CENTER while CENTER_CROP is kept for a loaded bitmap.
	 */
	public void init() {
		mScaleType = ScaleType.CENTER_CROP;
		setScaleType(ScaleType.CENTER);
		animLoading = (AnimationDrawable) getDrawable();
	}

	private void preLoadImage() {
		// Stopping first makes start run the animation again from its first frame even if it was
		// already running.
		animLoading.stop();
		animLoading.start();
		if (mImageLoadListener != null) {
			mImageLoadListener.onImageStartLoad();
		}
	}

	public void loadImage(String url) {
		loadImage(url, 200);
	}

	@SuppressLint("NewApi")
	public void loadImage(String url, int size) {
		preLoadImage();
		mBitmap = null;
		postLoadImage();
	}

	private void postLoadImage() {
		animLoading.stop();
		if (mBitmap != null) {
			setImageBitmap(mBitmap);
			// The stored type is applied only with a bitmap, so changeScaleType takes effect at
			// the next successful load.
			setScaleType(mScaleType);
			if (mImageLoadListener != null) {
				mImageLoadListener.onImageSucceedLoad(mBitmap);
			}
		} else {
			if (mImageLoadListener != null) {
				mImageLoadListener.onImageFailedLoad();
			}
		}
	}

	public void changeScaleType(ScaleType type) {
		mScaleType = type;
	}

	public void setImageLoadListener(ImageLoadListener imageLoadListener) {
		this.mImageLoadListener = imageLoadListener;
	}

	public interface ImageLoadListener {
		public abstract void onImageStartLoad();

		public abstract void onImageSucceedLoad(Bitmap bitmap);

		public abstract void onImageFailedLoad();
	}

}
