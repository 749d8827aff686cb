/*
 * Abstract LinearLayout base that stores a context and a data provider, then builds its content
 * through two subclass hooks: initLayout first, then initViewsDate. That pair runs either in the
 * constructor or later through beginInit, chosen by the constructor used. isHaveInit records
 * whether the pair has run, so beginInit builds only once. reInitViewsData reruns just the data
 * hook, binding a new or changed provider onto views that already exist.
 */
package com.garrora.kaoyanpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garrora.kaoyanpro.model.BaseDataProvider;

/*****
 * 功能描述:自定义事务基类,所有自定义view都要继承此基类
 *****/
public abstract class BaseCustomView extends LinearLayout{

    /****上下文对象****/
    public Context mContext;
    /****自定义view关联的数据对象****/
    public BaseDataProvider mDataProvider;
    /****判断是否已经调用init初始化过****/
    private boolean isHaveInit = false;

    public BaseCustomView(Context paramContext,BaseDataProvider paramDataProvider){
        super(paramContext);
        mContext = paramContext;
        mDataProvider = paramDataProvider;
        // Both hooks run inside the super constructor, before any subclass field initializers run;
        // a subclass field with an initializer would overwrite whatever the hooks set.
        initLayout();
        initViewsDate();
        isHaveInit = true;
    }
    
    public BaseCustomView(Context paramContext,AttributeSet paramAttrs,BaseDataProvider paramDataProvider){
        super(paramContext,paramAttrs);
        mContext = paramContext;
        mDataProvider = paramDataProvider;
        initLayout();
        initViewsDate();
        isHaveInit = true;
    }

    public BaseCustomView(Context paramContext,BaseDataProvider paramDataProvider,boolean paramIsInitNow){
        super(paramContext);
        mContext = paramContext;
        mDataProvider = paramDataProvider;
        // Recording the flag before the branch means that passing false leaves the build to a
        // later beginInit call.
        isHaveInit = paramIsInitNow;
        if(paramIsInitNow){
            initLayout();
            initViewsDate();
            isHaveInit = true;
        }
    }
    
    public BaseCustomView(Context paramContext,AttributeSet paramAttrs,BaseDataProvider paramDataProvider,boolean paramIsInitNow){
        super(paramContext,paramAttrs);
        mContext = paramContext;
        mDataProvider = paramDataProvider;
        // With false, the flag keeps its default of false, so beginInit will build later.
        if(paramIsInitNow){
            initLayout();
            initViewsDate();
            isHaveInit = true;
        }
    }
    
    public boolean getIsHaveInit(){
    	return isHaveInit;
    }

    /*****
     * 初始化布局
     */
    public abstract void initLayout();

    /*****
     * 布局初始化完成后,设置view关联的内容对象
     */
    public abstract void initViewsDate();
    
    /******
     * 开始初始化view
     */
    public void beginInit(){
    	// The guard makes repeat calls harmless once either a constructor or an earlier call has
    	// built the view.
    	if(!isHaveInit){
    		initLayout();
    		initViewsDate();
    		isHaveInit = true;
    	}
    }
    /*****
     * 重新初始化view关联数据
     * 
     * @param paramDataProvider
     *            关联的数据对象
     */
    @SuppressWarnings("unchecked")
    public void reInitViewsData(BaseDataProvider paramDataProvider){
        // Only the data hook reruns; initLayout must already have run, or a subclass's child view
        // fields are still unset.
        mDataProvider = paramDataProvider;
        initViewsDate();
    }

    /****
     * 重新初始化view关联的数据
     */
    public void reInitViewsData(){
        initViewsDate();
    }

}
