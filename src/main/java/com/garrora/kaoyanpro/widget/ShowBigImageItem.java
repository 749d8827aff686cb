/*
 * Shows one image from a URL in a zoomable PhotoView, loaded through Universal Image Loader, with
 * a progress bar and a tip layout for retrying after a failure. The constructor inflates the
 * layout and, only when the URL is non-empty, starts loadImage and attaches the retry click
 * handler. The loader callbacks switch between the progress bar and the tip layout and set
 * isFailed, which the click handler reads to decide whether to retry.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.daldaza.util.Logger;
import com.daldaza.widget.photo.PhotoView;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;

public class ShowBigImageItem extends LinearLayout {

    private LinearLayout mTopLayout;
    private com.daldaza.widget.photo.PhotoView mPhotoView;

    private Context mContext;

    private String imageUrl;

    /**
     * Set by the loader callbacks; the tip click only retries while this is true.
     */
    private boolean isFailed = false;

    private ProgressBar mProgressBar;

    public ShowBigImageItem(Context mContext, String imgUrl) {
        super(mContext);
        this.mContext = mContext;
        this.imageUrl = imgUrl;
        initLayout();
        // Must run after initLayout because it uses the views that initLayout looks up.
        initViewsDate();
    }

    /**
     * 初始化一些配置
     */
    private void initLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.showimageview, this);
        mPhotoView = (PhotoView) findViewById(R.id.showimageview_imageview);

        mProgressBar = (ProgressBar) findViewById(R.id.showimageview_progressbar);
        mTopLayout = (LinearLayout) findViewById(R.id.showimageview_tipclick_layout);

    }

    /**
     * 设置数据相关
     */
    private void initViewsDate() {
        // With an empty or null URL nothing is loaded and the tip layout gets no click handler.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Clears any earlier drawable so the placeholder from the display options is shown
            // first.
            mPhotoView.setImageDrawable(null);
            loadImage();
            mTopLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Drops the tap when TimeUtil.isFastDoubleClick reports true.
                    if (TimeUtil.isFastDoubleClick())
                        return;

                    if (isFailed)
                        loadImage();
                }
            });
        }
    }

    private void loadImage() {
        // Cancels any display task still bound to this PhotoView so a retry does not run alongside
        // an earlier request.
        ImageLoader.getInstance().cancelDisplayTask(mPhotoView);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and in-sample scaling decodes
        // at a power-of-two reduction; the bitmap is cached on disc only, not in memory.
        DisplayImageOptions optons = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.melrinia_common_default)
                .showImageOnFail(R.drawable.melrinia_common_loaderror).build();
        ImageLoader.getInstance().displayImage(imageUrl, mPhotoView, optons,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.e(imageUri);
                        // Each new attempt clears the failed state and hides the tip layout, so
                        // taps during loading do nothing.
                        isFailed = false;
                        mTopLayout.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        mProgressBar.setVisibility(View.GONE);
                        // Marks the failure and shows the tip layout, which turns the next tap
                        // into a retry.
                        isFailed = true;
                        mTopLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                            int current, int total) {
                        // The maximum is reset on every update, so 512 of 2048 bytes shows the bar
                        // a quarter full.
                        mProgressBar.setMax(total);
                        mProgressBar.setProgress(current);
                    }
                });
    }

    /**
     * 恢复图片的大小
     */
    public void reSetPhotoView() {
        // Guards against the PhotoView not having been found in the inflated layout.
        if (mPhotoView != null) {
            mPhotoView.reset();
        }
    }

}
