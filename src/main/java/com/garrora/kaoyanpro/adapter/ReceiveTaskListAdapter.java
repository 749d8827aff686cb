/*
 * Binds task models to recycled row views, caching each row's child views in a holder stored as
 * the view's tag. Each bind fills the text fields and turns a seconds timestamp string into a
 * relative time label. It then hides every action control, shows and wires only those the task
 * state allows, and loads the poster's avatar. Scan and reject taps call the host activity by list
 * position, while a provide tap opens a solution screen carrying the task id.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.app.ReceiveTaskActivity;
import com.garrora.kaoyanpro.app.TaskHallProvideSolutionsActivity;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.TaskScheme;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.RoundedImageView;

import java.util.ArrayList;

public class ReceiveTaskListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so the caller's later edits appear once the list is refreshed; a null
	 * list makes getCount throw.
	 */
	private ArrayList<TaskModel> dataList;
	private BaseActivity mBaseActivity;

	public ReceiveTaskListAdapter(BaseActivity baseActivity,
			ArrayList<TaskModel> dataList) {
		mBaseActivity = baseActivity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public TaskModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and given a holder; recycled rows already carry theirs as
		// the tag read below.
		if (null == convertView) {
			convertView = View.inflate(mBaseActivity,
					R.layout.view_receivetask_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mContent = (TextView) convertView
					.findViewById(R.id.receivetask_item_content);
			viewHolder.mCtime = (TextView) convertView
					.findViewById(R.id.receivetask_item_ctime);
			viewHolder.mProvide = (TextView) convertView
					.findViewById(R.id.receivetask_item_provide);
			viewHolder.mReject = (ImageView) convertView
					.findViewById(R.id.receivetask_item_reject);
			viewHolder.mRejected = (TextView) convertView
					.findViewById(R.id.receivetask_item_rejected);
			viewHolder.mScan = (ImageView) convertView
					.findViewById(R.id.receivetask_item_scan);
			viewHolder.mSchName = (TextView) convertView
					.findViewById(R.id.receivetask_item_schoolname);
			viewHolder.mSpecName = (TextView) convertView
					.findViewById(R.id.receivetask_item_majorname);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.receivetask_item_title);
			viewHolder.mTypeName = (TextView) convertView
					.findViewById(R.id.receivetask_item_coursetype);
			viewHolder.mUserHeader = (RoundedImageView) convertView
					.findViewById(R.id.receivetask_item_userheader);
			viewHolder.mUserName = (TextView) convertView
					.findViewById(R.id.receivetask_item_username);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final TaskModel model = getItem(position);
		viewHolder.mContent.setText(model.content);
		viewHolder.mSchName.setText(model.schname);
		viewHolder.mSpecName.setText(model.spename);
		viewHolder.mTitle.setText(model.title);
		viewHolder.mTypeName.setText(model.cname);
		viewHolder.mUserName.setText(model.uname);

		// A missing or non-numeric ctime leaves 0, so the label is computed from time 0; a value
		// such as "1500000000" seconds becomes 1500000000000 ms.
		long ctimeLong = 0l;
		try {
			ctimeLong = Long.parseLong(model.ctime);
		} catch (Exception e) {
		}
		String ctimeStr = TimeUtil.getNewsCommentTimeFormat(ctimeLong * 1000,
				System.currentTimeMillis());
		viewHolder.mCtime.setText(ctimeStr);

		// Every control and listener is reset first because a recycled row keeps the previous
		// item's state: a rejected task reusing an accepted task's row would otherwise still show
		// a working scan button.
		viewHolder.mProvide.setVisibility(View.GONE);
		viewHolder.mReject.setVisibility(View.GONE);
		viewHolder.mRejected.setVisibility(View.GONE);
		viewHolder.mScan.setVisibility(View.GONE);

		viewHolder.mProvide.setOnClickListener(null);
		viewHolder.mReject.setOnClickListener(null);
		viewHolder.mRejected.setOnClickListener(null);
		viewHolder.mScan.setOnClickListener(null);
		// ACCEPT shows only scan; COMMON shows provide and reject while replyid is "0", otherwise
		// scan; REJECT shows only the rejected label, with no listener; any other state leaves
		// everything hidden.
		switch (model.getTaskStateEnum()) {
		case ACCEPT:
			viewHolder.mScan.setVisibility(View.VISIBLE);
			viewHolder.mScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A rapid repeat tap reported by TimeUtil is dropped, so one gesture cannot
					// fire the action twice.
					if (TimeUtil.isFastDoubleClick()) {
						return;
					}
					// Any host that is not a ReceiveTaskActivity turns the tap into a no-op.
					if (mBaseActivity instanceof ReceiveTaskActivity) {
						ReceiveTaskActivity activity = (ReceiveTaskActivity) mBaseActivity;
						activity.scanTask(position);
					}
				}
			});
			break;
		case COMMON:
			// Comparing from the literal keeps a null replyid from throwing; null falls to the
			// scan branch.
			if ("0".equals(model.replyid)) {
				viewHolder.mProvide.setVisibility(View.VISIBLE);
				viewHolder.mReject.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mScan.setVisibility(View.VISIBLE);
				viewHolder.mScan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TimeUtil.isFastDoubleClick()) {
							return;
						}
						if (mBaseActivity instanceof ReceiveTaskActivity) {
							ReceiveTaskActivity activity = (ReceiveTaskActivity) mBaseActivity;
							activity.scanTask(position);
						}
					}
				});
			}
			// These listeners are set in both branches, but their buttons are visible only when
			// replyid is "0".
			viewHolder.mProvide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TimeUtil.isFastDoubleClick()) {
						return;
					}
					Intent intent = new Intent(
							mBaseActivity,
							TaskHallProvideSolutionsActivity.class);
					// Only the task id is filled in; the started screen receives it under the
					// TASK_SCHEME_MODEL key.
					TaskScheme ts = new TaskScheme();
					ts.tid = model.id;
					intent.putExtra("TASK_SCHEME_MODEL", ts);
					mBaseActivity.startActivity(intent);
				}
			});
			viewHolder.mReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TimeUtil.isFastDoubleClick()) {
						return;
					}
					if (mBaseActivity instanceof ReceiveTaskActivity) {
						ReceiveTaskActivity activity = (ReceiveTaskActivity) mBaseActivity;
						activity.rejectTask(position);
					}
				}
			});
			break;
		case REJECT:
			viewHolder.mRejected.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		PicUtil picUtil = new PicUtil(mBaseActivity);
		String headerUrl = picUtil.getUserHeaderIamgeUrl(model.uid);
		// Cancelling any pending load on this reused view stops an earlier row's avatar from
		// arriving late in this row.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.mUserHeader);
		// Memory and disc caching are off, so each bind fetches again; one default header drawable
		// covers loading, an empty URL and failure.
		DisplayImageOptions optons = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(false)
				.showImageOnLoading(R.drawable.melrinia_userinfo_header)
				.showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
				.showImageOnFail(R.drawable.melrinia_userinfo_header).build();
		ImageLoader.getInstance().displayImage(headerUrl,
				viewHolder.mUserHeader, optons);

		return convertView;
	}

	private class ViewHolder {
		public RoundedImageView mUserHeader;
		public TextView mUserName, mTitle, mContent;
		public ImageView mReject, mScan;
		public TextView mRejected, mCtime;
		public TextView mProvide;
		public TextView mSchName, mTypeName, mSpecName;
	}

}
