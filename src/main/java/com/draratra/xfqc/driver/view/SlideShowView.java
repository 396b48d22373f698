/*
 * Rotates a stack of full-size image views. All but one view are GONE, and a Runnable posted on
 * this view every INTERVAL milliseconds hides the current view and shows the next. setImageUrls
 * rebuilds the stack and restarts the timer; attaching to a window restarts it and detaching
 * cancels it.
 */
package com.draratra.xfqc.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 轮播控件：图片一张张显示，每隔几秒换下一张。DriverApi.loadSlideShow 用 setImageUrls 填入图片地址。
 */
public class SlideShowView extends FrameLayout implements Runnable {

    private static final long INTERVAL = 4000;//换图间隔(毫秒)
    private int current;//正在显示的图片序号

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the images with the given addresses (loaded through Universal Image Loader) and
     * starts again from the first.
     */
    public void setImageUrls(List<String> urls) {
        removeAllViews();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the first image starts visible, because the child count is still 0 when it is
            // added.
            imageView.setVisibility(getChildCount() == 0 ? VISIBLE : GONE);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(url, imageView);
        }
        current = 0;
        restart();
    }

    private void restart() {
        // Removing any pending run first keeps a single timer, however often restart() is called.
        removeCallbacks(this);
        postDelayed(this, INTERVAL);
    }

    /**
     * 换到下一张
     */
    @Override
    public void run() {
        if (getChildCount() > 1) {
            getChildAt(current).setVisibility(GONE);
            // Wraps back to the first image; for example, with 3 images index 2 becomes 0.
            current = (current + 1) % getChildCount();
            getChildAt(current).setVisibility(VISIBLE);
        }
        // Reschedules even when nothing changed, so the loop keeps running for as long as the view
        // stays attached.
        postDelayed(this, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
