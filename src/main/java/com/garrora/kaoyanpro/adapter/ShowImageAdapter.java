package com.garrora.kaoyanpro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garrora.kaoyanpro.widget.ShowBigImageItem;

import java.util.List;

/**
 * 查看大图的页面适配器: one ShowBigImageItem page per image url. A page is built when the pager
 * needs it and dropped when it leaves the offscreen limit.
 */
public class ShowImageAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> urlList;
    /**
     * The page shown last. When another page becomes current, this one is zoomed back to fit.
     */
    private ShowBigImageItem mCurrentItem;

    public ShowImageAdapter(Context context, List<String> urlList) {
        mContext = context;
        this.urlList = urlList;
    }

    @Override
    public int getCount() {
        return urlList != null ? urlList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShowBigImageItem item = new ShowBigImageItem(mContext, urlList.get(position));
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == mCurrentItem) {
            mCurrentItem = null;
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Swiping on leaves the previous image as zoomed as it was, so it is reset here.
        if (object != mCurrentItem) {
            if (mCurrentItem != null) {
                mCurrentItem.reSetPhotoView();
            }
            mCurrentItem = (ShowBigImageItem) object;
        }
    }

}
