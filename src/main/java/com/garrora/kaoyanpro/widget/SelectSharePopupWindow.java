/*
 * A popup listing share targets plus a cancel entry, sized to full screen width and wrapped
 * height, with a popup animation style and a translucent dark background. A single OnClickListener
 * from the caller receives clicks from every target, from cancel and from the top area. The caller
 * must therefore tell the clicks apart by view id, and because nothing here dismisses the window,
 * the caller must also close it.
 */
package com.garrora.kaoyanpro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrora.kaoyanpro.R;

public class SelectSharePopupWindow extends PopupWindow {

    private View mMenuView;

    public SelectSharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the root's layout params, which is why the window's
        // width and height are set explicitly afterwards.
        mMenuView = inflater.inflate(R.layout.select_share_alert_dialog, null);
        mMenuView.findViewById(R.id.share_select_qq).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_qzome).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_renren).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_sina).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_wechat).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_wechatm).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.share_select_cancle).setOnClickListener(itemsOnClick);
        // The top area shares the same listener, so a tap there reaches the caller like any other
        // entry, for example to dismiss.
        mMenuView.findViewById(R.id.pop_top_layout).setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.common_popwindow_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}
