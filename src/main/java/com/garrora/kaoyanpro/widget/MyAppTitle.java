package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.kaoyanpro.R;

/*****
 * 功能描述:界面标题栏(左键:返回键+返回文字,中间:标题,右键:文字或图片)
 *****/
public class MyAppTitle extends LinearLayout {

	private Context mContext;
	private View mLeftLayout;
	private ImageView mLeftImageView;
	private TextView mLeftTextView;
	private TextView mTitleTextView;
	private View mRightLayout;
	private TextView mRightTextView;
	private ImageView mRightImageView;

	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;

	public MyAppTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MyAppTitle(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Until initViewsVisible is called, the back button and the title show and the rest is hidden.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.widget_myapptitle, this);
		mLeftLayout = findViewById(R.id.widget_myapptitle_left_layout);
		mLeftImageView = (ImageView) findViewById(R.id.widget_myapptitle_left_img);
		mLeftTextView = (TextView) findViewById(R.id.widget_myapptitle_left_text);
		mTitleTextView = (TextView) findViewById(R.id.widget_myapptitle_title);
		mRightLayout = findViewById(R.id.widget_myapptitle_right_layout);
		mRightTextView = (TextView) findViewById(R.id.widget_myapptitle_right_text);
		mRightImageView = (ImageView) findViewById(R.id.widget_myapptitle_right_img);

		// The whole left and right areas take the taps, so a small arrow or a short word is easy
		// to hit. Without a listener a tap does nothing.
		mLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLeftButtonClickListener != null) {
					mOnLeftButtonClickListener.onLeftButtonClick(v);
				}
			}
		});
		mRightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRightButtonClickListener != null) {
					mOnRightButtonClickListener.OnRightButtonClick(v);
				}
			}
		});
	}

	/****
	 * 设置要显示的组件
	 * 
	 * @param isShowLeftImage
	 *            返回键
	 * @param isShowLeftText
	 *            返回文字
	 * @param isShowTitle
	 *            标题
	 * @param isShowRightText
	 *            右键文字
	 * @param isShowRightImage
	 *            右键图片
	 */
	public void initViewsVisible(boolean isShowLeftImage, boolean isShowLeftText,
			boolean isShowTitle, boolean isShowRightText, boolean isShowRightImage) {
		mLeftImageView.setVisibility(isShowLeftImage ? View.VISIBLE : View.GONE);
		mLeftTextView.setVisibility(isShowLeftText ? View.VISIBLE : View.GONE);
		mTitleTextView.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
		mRightTextView.setVisibility(isShowRightText ? View.VISIBLE : View.GONE);
		mRightImageView.setVisibility(isShowRightImage ? View.VISIBLE : View.GONE);
	}

	/****
	 * 设置标题文本
	 */
	public void setAppTitle(String title) {
		mTitleTextView.setText(title);
	}

	/****
	 * 设置左键
	 * 
	 * @param drawableRes
	 *            左键图片,0时为默认的返回键
	 * @param text
	 *            左键文字,为空时不显示
	 */
	public void setLeftButton(int drawableRes, String text) {
		if (drawableRes == 0) {
			mLeftImageView.setImageResource(R.drawable.widget_title_back);
		} else {
			mLeftImageView.setImageResource(drawableRes);
		}
		mLeftTextView.setText(text);
		mLeftTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/****
	 * 设置右键为文字或者图片
	 * 
	 * @param isText
	 *            true显示文字,false显示图片
	 * @param text
	 *            右键文字
	 * @param drawableRes
	 *            右键图片
	 */
	public void setRightButtonTitleOrImage(boolean isText, String text, int drawableRes) {
		// Whichever of the two is chosen is shown and the other hidden, whatever initViewsVisible
		// set. A text of spaces (Constant.BLANK) is a blank button that balances the left one.
		if (isText) {
			mRightTextView.setText(text);
			mRightTextView.setVisibility(View.VISIBLE);
			mRightImageView.setVisibility(View.GONE);
		} else {
			mRightImageView.setImageResource(drawableRes);
			mRightImageView.setVisibility(View.VISIBLE);
			mRightTextView.setVisibility(View.GONE);
		}
	}

	public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
		mOnLeftButtonClickListener = listener;
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
		mOnRightButtonClickListener = listener;
	}

	/****
	 * 左键点击监听
	 */
	public interface OnLeftButtonClickListener {
		void onLeftButtonClick(View v);
	}

	/****
	 * 右键点击监听
	 */
	public interface OnRightButtonClickListener {
		void OnRightButtonClick(View v);
	}
}
