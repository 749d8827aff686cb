package com.garrora.kaoyanpro.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.BaseDataProvider;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.util.Utility;

import org.apache.http.Header;

public class UserAuthSelectImgView extends BaseCustomView implements
        View.OnClickListener {

    /**
     * onIamgeSetFinish receives the decoded bitmap for network images but null for local files.
     */
    public static interface CreateThreadSelectImageListener {
        void onImageAddClick(UserAuthSelectImgView view);

        void onIamgeSetFinish(Bitmap bitmap);

        void onImageSetFail();
    }

    // 添加图片的按钮
    private ImageView mAddImg;

    // 图片是否设置完毕
    private boolean isSetImage = false;

    // 图片的url，可能不是网络路径，需要判断
    private String imgUrls;

    // 是否禁用点击事件
    private boolean isDisableClick = false;

    // 回调标记
    CreateThreadSelectImageListener mCreateThreadSelectImageListener;

    private Utility utility = new Utility();

    public UserAuthSelectImgView(BaseActivity activity, BaseDataProvider provider) {
        super(activity, provider);
    }

    /**
     * @return the imgUrls
     */
    public String getImageUrls() {
        // After a failed decode imgUrls still holds the URL, but isSetImage is false, so null is
        // returned.
        return isSetImage ? imgUrls : null;
    }

    /**
     * @param listener - 回调标记
     */
    public void setCreateThreadSelectImageListener(
            CreateThreadSelectImageListener listener) {
        this.mCreateThreadSelectImageListener = listener;
    }

    /**
     * 初始化相关布局
     */
    @Override
    public void initLayout() {
        LayoutInflater.from(mContext).inflate(
                R.layout.view_userauth_insert_img_layout, this);
        mAddImg = (ImageView) findViewById(R.id.createthread_insertimg_add);
        mAddImg.setOnClickListener(this);
    }

    @Override
    public void initViewsDate() {
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        if (TimeUtil.isFastDoubleClick())
            return;

        switch (v.getId()) {
        case R.id.createthread_insertimg_add:
            // The add request is dropped while a download runs or when no listener is registered.
            if (!isDisableClick)
                if (mCreateThreadSelectImageListener != null)
                    this.mCreateThreadSelectImageListener.onImageAddClick(this);
            break;

        default:
            break;
        }
    }

    /**
     * 点击添加图片按钮
     */
    public void callAddClick() {
        // Goes through onClick, so the double-click guard and the disable flag still apply.
        mAddImg.performClick();
    }

    /**
     * 设置图片
     * 
     * @param imgUrl - 图片的url
     */
    public void setImage(String imgUrl) {
        Logger.e(imgUrl);
        // Stored before the empty check, so an empty or null argument still replaces the previous
        // value.
        this.imgUrls = imgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            if (imgUrls.startsWith("http://") || imgUrls.startsWith("https://")) {
                // Cleared at the start of each call, so the tag only holds a bitmap after a
                // successful network decode.
                setTag(null);// 如果是网络地址，清空tag
                BaseHttpClient.get(imgUrls, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        Bitmap bitmap = null;
                        try {
                            // decodeByteArray returns null for data it cannot decode; a null body
                            // throws on .length and is caught, which also leaves bitmap null.
                            bitmap = BitmapFactory.decodeByteArray(
                                    responseBody, 0, responseBody.length);
                        } catch (Exception e) {
                        }
                        if (bitmap == null) {
                            // An undecodable body leaves imgUrls set and does not call
                            // onImageSetFail.
                            isSetImage = false;
                        } else {
                            mAddImg.setImageBitmap(bitmap);
                            isSetImage = true;
                            setTag(bitmap);// 设置tag
                            if (mCreateThreadSelectImageListener != null)
                                mCreateThreadSelectImageListener
                                        .onIamgeSetFinish(bitmap);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Blocks add taps from request start until onFinish, which the handler
                        // runs after success or failure.
                        isDisableClick = true;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isDisableClick = false;

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody,
                                error);
                        // When a listener is registered, clears the stored URL and flag before
                        // reporting the failure.
                        if (mCreateThreadSelectImageListener != null) {
                            imgUrls = "";
                            isSetImage = false;
                            mCreateThreadSelectImageListener.onImageSetFail();
                        }
                    }
                });
            } else {
                setTag(null);// 清空tag
                // Width and height are both bounded to 70dp, converted to pixels by utility.dp2px
                // for this context.
                Bitmap thumbnail = utility.getImageThumbnail(imgUrl,
                        utility.dp2px(70, mContext),
                        utility.dp2px(70, mContext));// 获取本地缩略图
                if (thumbnail != null) {
                    mAddImg.setImageBitmap(thumbnail);
                    isSetImage = true;
                    if (mCreateThreadSelectImageListener != null)
                        mCreateThreadSelectImageListener.onIamgeSetFinish(null);
                } else if (mCreateThreadSelectImageListener != null) {
                    // As in the network branch, the path and flag are reset only when a listener
                    // is registered.
                    imgUrls = "";
                    isSetImage = false;
                    mCreateThreadSelectImageListener.onImageSetFail();
                }
            }
        }
    }

}
