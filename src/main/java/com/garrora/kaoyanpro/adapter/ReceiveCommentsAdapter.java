/*
 * Lists received comments, one row per ReceiveCommentModel, with the remark, user name, relative
 * time, star rating and the user's avatar. Rows are inflated once and reused through a ViewHolder.
 * Each bind sets every field and restarts the avatar load through the shared ImageLoader, with the
 * avatar URL built by PicUtil from the user id.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.ReceiveCommentModel;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.RoundedImageView;

import java.util.ArrayList;

public class ReceiveCommentsAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private ArrayList<ReceiveCommentModel> dataList;

    public ReceiveCommentsAdapter(BaseActivity baseActivity,
                                  ArrayList<ReceiveCommentModel> dataList) {
        mBaseActivity = baseActivity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return dataList.size();
    }

    @Override
    public ReceiveCommentModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mBaseActivity,
                    R.layout.view_receive_comments_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mContent = (TextView) convertView
                    .findViewById(R.id.receive_comments_content);
            viewHolder.mTime = (TextView) convertView
                    .findViewById(R.id.receive_comments_time);
            viewHolder.mUserHeader = (RoundedImageView) convertView
                    .findViewById(R.id.receive_comments_userheader);
            viewHolder.mUserName = (TextView) convertView
                    .findViewById(R.id.receive_comments_username);
            viewHolder.mStar = (RatingBar) convertView
                    .findViewById(R.id.receive_comments_star);
            convertView.setTag(viewHolder);
        }

        ReceiveCommentModel model = getItem(position);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.mContent.setText(model.remark);
        viewHolder.mUserName.setText(model.uname);
        long ctime = 0;
        try {
            // ctime is in seconds and is converted to milliseconds. If it fails to parse, 0 is
            // passed to the distance formatter together with the current time.
            ctime = Long.parseLong(model.ctime) * 1000;
        } catch (Exception e) {
        }
        viewHolder.mTime.setText(TimeUtil.getTimeDistanceStr(ctime,
                System.currentTimeMillis()));
        String headerUrl = new PicUtil(mBaseActivity)
                .getUserHeaderIamgeUrl(model.uid);
        // Cancels any avatar load still pending for this recycled view, so a previous row's image
        // cannot land after the new one.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.mUserHeader);
        // Avatars are cached neither in memory nor on disk. The same default header image shows
        // while loading, for an empty URL and on failure.
        DisplayImageOptions optons = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisc(false)
                .showImageOnLoading(R.drawable.melrinia_userinfo_header)
                .showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
                .showImageOnFail(R.drawable.melrinia_userinfo_header).build();
        ImageLoader.getInstance().displayImage(headerUrl,
                viewHolder.mUserHeader, optons);

        // A star value that fails to parse gives a rating of 0; e.g. "4" gives 4 stars.
        int starNum = 0;
        try {
            starNum = Integer.parseInt(model.star);
        } catch (Exception e) {
        }
        viewHolder.mStar.setRating(starNum);

        return convertView;
    }

    /**
     * Caches the row's five views, so rebinding a recycled row does no lookups.
     */
    private class ViewHolder {
        public TextView mContent;
        public RatingBar mStar;
        public TextView mTime;
        public RoundedImageView mUserHeader;
        public TextView mUserName;

    }
}
