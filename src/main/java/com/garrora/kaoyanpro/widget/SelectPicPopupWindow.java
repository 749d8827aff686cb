package com.garrora.kaoyanpro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrora.kaoyanpro.R;

/**
 * 选择头像/认证图片的弹出框:拍照、从相册选择,或者(已有图片时)重新上传
 */
public class SelectPicPopupWindow extends PopupWindow {

    private View mMenuView;

    /**
     * The picture (pop_topcontent_img) and the reload button start hidden; callers show them
     * through getContentView. The background is 0xb0000000, about 69% opaque black, as in
     * SelectSharePopupWindow.
     */
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.widget_select_pic_popup, null);
        // The caller's listener gets the three choices and must dismiss the window itself, as it
        // does before starting the camera or the gallery.
        mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_reload).setOnClickListener(itemsOnClick);
        // 取消按钮只关闭弹出框
        mMenuView.findViewById(R.id.widget_selectpic_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击,点击外部或者返回键时关闭
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.common_popwindow_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}
