/*
 * A search bar made of a text field, a clear button and a search button, with listener hooks for
 * search requests, text changes and soft keyboard show/hide. Only the two-argument constructor
 * calls initData, which sets the hint and attaches the text, focus, composing and touch listeners.
 * doSearch trims the text, shows a toast when the word still contains a space, and otherwise
 * passes the word to the search listener. The isClearContent flag ties the clear button to the
 * composing listener so that clearing is not reported as the keyboard hiding.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldaza.util.Helper;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.util.TimeUtil;

/***
 * 界面中自定义的搜索界面
 * 
 */
public class CustomSearchView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private ImageButton mClearBtn;
    public TextView mSearchBtn;
    private CustomEditTextView mContentEditText;
    private OnSearchBtnClick mOnSearchClick;
    private OnSearchContentViewChange mOnContentChange;
    private OnSoftInputStateChange mOnSoftInputStateChange;
    /**** 搜索输入框默认提示文字 ****/
    private String searchTipText;
    /** 是否正在清除中 ***/
    boolean isClearContent = false;
    
    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initLayout();
        initData();
    }
    
    /**
     * Skips initData, so there is no hint and no text, focus, composing or touch listener; the
     * clear button stays hidden because only the text watcher shows it.
     */
    public CustomSearchView(Context context) {
        super(context);
        this.mContext = context;
        initLayout();
    }
    
    /***
     * 初始化界面
     */
    private void initLayout() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.customsearchview, this);
        mContentEditText = (CustomEditTextView) findViewById(R.id.customsearchview_contentedittext);
        mClearBtn = (ImageButton) findViewById(R.id.customsearchview_clearcontentbtn);
        mSearchBtn = (TextView) findViewById(R.id.customsearchview_searchbtn);
        mClearBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // The clear button starts GONE; the text watcher later switches it between VISIBLE and
        // INVISIBLE, so after the first edit it keeps its space even when the field is empty.
        mClearBtn.setVisibility(View.GONE);
        mContentEditText.setHintTextColor(mContext.getResources().getColor(R.color.search_tip_text_color));
    }
    
    /***
     * 根据配置并绑定数据
     */
    private void initData(){
    	// Replaces any tip text with the default string resource before it is applied as the hint.
    	searchTipText = mContext.getString(R.string.searchview_search_tiptext);
        //设置输入框默认提示文字
        setDefaultTipText(searchTipText);
        //绑定文字改变时
        mContentEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	// Setting VISIBLE first and INVISIBLE on empty text leaves the button shown
            	// exactly when the field has text; deleting the last character hides it.
            	mClearBtn.setVisibility(View.VISIBLE);
            	if(TextUtils.isEmpty(s.toString())){
                    mClearBtn.setVisibility(View.INVISIBLE);
                }
                if(mOnContentChange != null){
                    mOnContentChange.onContentTextChange(s.toString());
                }
            }
        });
        //绑定失去焦点事件
        mContentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard but, unlike finishComposing, does not notify the
                // soft-input listener.
                if(!hasFocus){
                    hideSoftInput();
                }
            }
        });
        //绑定中文输入内容改变事件
        mContentEditText.setOnFinishComposingListener(new CustomEditTextView.OnFinishComposingListener() {
            
            @Override
            public void finishComposing() {
            	// Consumes exactly one composing callback after a clear and then resets the flag;
            	// any later callback reports a keyboard hide.
            	if(isClearContent){
            		isClearContent = false;
            	}else{
            		if(mOnSoftInputStateChange != null){
                        mOnSoftInputStateChange.onHideSoftInput();
                    }
            	}
            }
            
        });
        mContentEditText.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press-down the listener hears the keyboard is showing and the keyboard
                // is requested; returning false still lets the text field handle the touch itself.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	if (mOnSoftInputStateChange != null) {
							mOnSoftInputStateChange.onShowSoftInput();
						}
                    	Helper.setSoftInputVisible(mContentEditText, true, 0);
                    	break;
                    default:break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(TimeUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.customsearchview_clearcontentbtn:
            	// The flag is set before the text is emptied so the composing callback caused by
            	// clearing is swallowed by the composing listener.
            	isClearContent = true;
                mContentEditText.setText("");
                break;
            case R.id.customsearchview_searchbtn:
                doSearch();
                break;
            default:
                break;
        }
    }
    
    private void doSearch(){
        String searchWord = mContentEditText.getText().toString();
        searchWord = searchWord.trim();
        // trim only strips the ends, so " ab " becomes "ab" and is searched, while "a b" is
        // refused; an empty word still reaches the listener.
        if(searchWord.contains(" ")){
            CustomToast.makeText(mContext, "搜索词中不可以包含空格", 1000);
        }else{
            if(mOnSearchClick != null){ 
                mOnSearchClick.onSearch(searchWord);
            }
        }
    }
    
    public void hideSoftInput() {
        Helper.setSoftInputVisible(mContentEditText, false, 0);
    }
    
    public void showSoftInput() {
    	mContentEditText.requestFocus();
        Helper.setSoftInputVisible(mContentEditText,true,0);
    }

    /****
     * 主动设置搜索框内容(设置完后会直接进行搜索)
     * 
     * @param paramSearchWrod
     */
    public void setSearchContentAndDoSearch(String paramSearchWrod){
        // setText fires the text watcher, so the change listener sees the new word before doSearch
        // runs; the cursor is moved to the end.
        mContentEditText.setText(paramSearchWrod);
        mContentEditText.setSelection(paramSearchWrod.length());
        doSearch();
    }

    /****
     * 主动设置搜索框内容
     * 
     * @param paramSearchWrod
     */
    public void setSearchContent(String paramSearchWrod){
        // Same as setSearchContentAndDoSearch without the search, though the text watcher still
        // runs.
        mContentEditText.setText(paramSearchWrod);
        mContentEditText.setSelection(paramSearchWrod.length());
    }

    /****
     * 获得搜索框中的内容
     * 
     * @return
     */
    public String getSearchContent(){
        // Trims like doSearch but does not check for inner spaces.
        return mContentEditText.getText().toString().trim();
    }

    /******
     * 设置默认提示文字
     */
    public void setDefaultTipText(String paramStr){
        searchTipText = paramStr;
        mContentEditText.setHint(searchTipText);
    }

    /*****
     * 搜索按钮是否显示
     * 
     * @param visibility
     *            是否显示
     */
    public void setDoSearchBtnVisibility(int visibility){
        // Takes a View visibility constant such as View.GONE.
        mSearchBtn.setVisibility(visibility);
    }

    /*****
     * 设置搜索按钮文字
     * 
     * @param newContent
     */
    public void setDoSearchBtnText(String newContent){
        mSearchBtn.setText(newContent);
    }

    /****
     * 设置视图点击监听
     * 
     * @param paramSearchBtnClick
     *            视图监听接口
     */
    public void setSearchClickListener(OnSearchBtnClick paramSearchBtnClick){
        mOnSearchClick = paramSearchBtnClick;
    }
    
    /*****
     * 搜索界面中搜索框文字改变监听接口
     * 
     * @param paramContentTextChange
     *            视图监听接口
     */
    public void setContentTextChangeListener(OnSearchContentViewChange paramContentTextChange){
        mOnContentChange = paramContentTextChange;
    }
    
	/****
	 * 设置输入法状态改变监听器
	 * @param paramStatusChangeListener 输入法改变监听器
	 */
	public void setOnSoftInputStatusChangeListener(
			OnSoftInputStateChange paramStatusChangeListener) {
		mOnSoftInputStateChange = paramStatusChangeListener;
	}
    
    /****
     * 搜索按钮点击监听器
     */
    public interface OnSearchBtnClick{
        void onSearch(String searchWord);
    }
    
    /*****
     * 搜索界面中搜索框文字内容改变监听器
     */
    public interface OnSearchContentViewChange{
        void onContentTextChange(String newContent);
    }
    
    /****
	 * 输入法状态改变监听接口
	 */
	public interface OnSoftInputStateChange {
		void onShowSoftInput();
		void onHideSoftInput();
	}
 
}
