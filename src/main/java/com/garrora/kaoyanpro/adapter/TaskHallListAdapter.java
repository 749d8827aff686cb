/*
 * Shows one task-hall row per TaskModel in dataList, recycling each row view with a ViewHolder
 * cached in its tag. Every bind resets both action controls and then shows exactly one of them.
 * When replyid is "0", a supply button opens TaskHallProvideSolutionsActivity with a new
 * TaskScheme carrying the task id. Otherwise a view-my-solution image opens TaskHallDetailActivity
 * with the id under "taskId". SetData only swaps the list reference.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.app.TaskHallDetailActivity;
import com.garrora.kaoyanpro.app.TaskHallProvideSolutionsActivity;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.TaskScheme;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.RoundedImageView;

import java.util.ArrayList;

public class TaskHallListAdapter extends BaseAdapter{
	BaseActivity mBaseActivity;
	/**
	 * getCount reads the size of this list, so it must be non-null while the adapter is attached.
	 */
	ArrayList<TaskModel> dataList;
	
	public TaskHallListAdapter(BaseActivity baseActivity,ArrayList<TaskModel> models ) {
		this.dataList = models;
		mBaseActivity = baseActivity;
	}
	
	/**
	 * Does not notify the ListView; the new list is drawn only after notifyDataSetChanged.
	 */
	public void SetData(ArrayList<TaskModel> models){
		this.dataList = models;  
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public TaskModel getItem(int position) {
		return dataList == null?null:dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Child lookups run only for a newly inflated view; a reused view takes its holder
			// from the tag.
			convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.view_taskhall_list_item, null);
			ViewHolder viewhodler = new ViewHolder();
			viewhodler.mSchoolName = (TextView) convertView.findViewById(R.id.taskhall_list_schoolname);
			viewhodler.mMajorCourseName = (TextView) convertView.findViewById(R.id.taskhall_list_majorname);
			viewhodler.mTaskType = (TextView) convertView.findViewById(R.id.taskhall_list_coursetype);
			viewhodler.mStudentPhoto = (RoundedImageView) convertView.findViewById(R.id.taskhall_list_stphoto);
			viewhodler.mStudentName = (TextView) convertView.findViewById(R.id.taskhall_list_stname);
			viewhodler.mTaskName = (TextView) convertView.findViewById(R.id.taskhall_list_taskname);
			viewhodler.mTaskContent = (TextView) convertView.findViewById(R.id.taskhall_list_taskcontent);
			viewhodler.mNumOfSolve = (TextView) convertView.findViewById(R.id.taskhall_list_numsolve);
			viewhodler.mSupplyBt = (Button) convertView.findViewById(R.id.taskhall_list_supplybt);
			viewhodler.mPostTime = (TextView) convertView.findViewById(R.id.taskhall_list_publishtime);
			viewhodler.mViewMySolution = (ImageView) convertView.findViewById(R.id.taskhall_list_viewmysolution);
			convertView.setTag(viewhodler);
		}
		ViewHolder viewhodler = (ViewHolder) convertView.getTag();
		final TaskModel data = getItem(position);
		viewhodler.mSchoolName.setText(data.schname);
		viewhodler.mMajorCourseName.setText(data.spename);
		viewhodler.mTaskType.setText(data.cname);
		// The avatar URL is built from the poster's uid, with the default header drawable shown
		// while loading, on failure and for an empty URI.
		String sphotourl = new PicUtil(mBaseActivity).getUserHeaderIamgeUrl(data.uid);
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.melrinia_userinfo_header)
		  .showImageOnFail(R.drawable.melrinia_userinfo_header)
		  .showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
		  .build();
		  ImageLoader.getInstance().displayImage(sphotourl, viewhodler.mStudentPhoto,options);
		viewhodler.mTaskName.setText(data.title);
		viewhodler.mTaskContent.setText(data.content);
		viewhodler.mNumOfSolve.setText(data.total);
        long ctimeLong = 0;
        try {
            // ctime is in seconds, and multiplying by 1000 gives the milliseconds TimeUtil is
            // handed, so "60" becomes 60000; the result is formatted relative to now.
            ctimeLong = Long.parseLong(data.ctime)*1000;
        } catch (Exception e) {
            // unparseable time falls back to 0
        }
		viewhodler.mPostTime.setText(TimeUtil.getNewsCommentTimeFormat(ctimeLong,System.currentTimeMillis()));
		viewhodler.mStudentName.setText(data.uname);
		
		// Both controls and their listeners are reset first, since a recycled view may still show
		// the control chosen for another task.
		viewhodler.mSupplyBt.setVisibility(View.GONE);
		 viewhodler.mViewMySolution.setVisibility(View.GONE);
		 viewhodler.mSupplyBt.setOnClickListener(null);
		 viewhodler.mViewMySolution.setOnClickListener(null);
		 // Any replyid other than "0", including null, takes the else branch and shows the
		 // view-my-solution image.
		 if(("0".equals(data.replyid))){
			 viewhodler.mSupplyBt.setVisibility(View.VISIBLE);
			 viewhodler.mSupplyBt.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View view) {
						// Fast repeat taps are ignored so one tap starts one activity.
						if (!TimeUtil.isFastDoubleClick()) {
							Intent intent = new Intent(mBaseActivity, TaskHallProvideSolutionsActivity.class);
							TaskScheme ts = new TaskScheme();
							ts.tid = data.id;
							intent.putExtra("TASK_SCHEME_MODEL", ts);
							mBaseActivity.startActivity(intent);
						}
				 	
				 	
				 }
			 });
			 
		 }else{
			 viewhodler.mViewMySolution.setVisibility(View.VISIBLE);
			 viewhodler.mViewMySolution.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View view) {
					 Intent intent = new Intent(mBaseActivity, TaskHallDetailActivity.class);
					 intent.putExtra("taskId", data.id);
					 mBaseActivity.startActivity(intent);
				 }
			 });
		 }
		return convertView;
	}
	
	/**
	 * Holds the row's child views, including the two action controls of which each bind shows
	 * exactly one.
	 */
	private class ViewHolder{
		public TextView mSchoolName;
		public TextView mMajorCourseName;
		public TextView mTaskType;
		public RoundedImageView mStudentPhoto;
		public TextView mStudentName;
		public TextView mTaskName;
		public TextView mTaskContent;
		public TextView mNumOfSolve;
		public Button mSupplyBt;
		public TextView mPostTime;
		public ImageView mViewMySolution;
	}

}
