/*
 * Feeds a ListView for one task's detail screen: row 0 is built from the task fields of taskModel,
 * and the later rows come from its scheme list. getView picks a layout through getItemViewType and
 * inflates it once per recycled view, caching a holder in the view tag. It then rebinds the text,
 * avatar images and click handlers on every call. Both row types open
 * TaskHallProvideSolutionsActivity under the extra key "TASK_SCHEME_MODEL": the task row passes a
 * new TaskScheme carrying only tid, and a scheme row passes the scheme itself. SetData swaps the
 * model without notifying the list, so callers must refresh the view themselves.
 */
package com.garrora.kaoyanpro.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.app.TaskHallProvideSolutionsActivity;
import com.garrora.kaoyanpro.model.TaskModel;
import com.garrora.kaoyanpro.model.TaskScheme;
import com.garrora.kaoyanpro.util.PicUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.RoundedImageView;

/**
 * Row 0 shows the task itself; rows 1..n show the schemes in taskModel.list, so every scheme lookup
 * uses index position-1.
 */
public class TaskHallDetailListAdapter extends BaseAdapter {
	/**
	 * Serves as the Context for inflating the task row, reading strings, showing the toast and
	 * starting activities.
	 */
	BaseActivity mBaseActivity;
	/**
	 * Holds both the task shown in row 0 and, in its list field, the schemes shown in rows 1..n.
	 */
	TaskModel taskModel;

    private static final int TYPE_TASK = 0;
    private static final int TYPE_SOLVE = 1;
    private static final int TYPE_COUNT = 2;
	public TaskHallDetailListAdapter(BaseActivity baseActivity, TaskModel taskModel) {
		this.taskModel = taskModel;
		mBaseActivity = baseActivity;
	}
	
	/**
	 * Only replaces the reference; the ListView draws the new model after notifyDataSetChanged is
	 * called.
	 */
	public void SetData(TaskModel taskModel){
		this.taskModel = taskModel;
	}
	@Override
	public int getCount() {
		// taskModel must be non-null. A null scheme list gives zero rows, so even the task row
		// disappears; otherwise one extra row is added for the task, e.g. 3 schemes give 4 rows.
		return taskModel.list == null?0:taskModel.list.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Only row 0 is the task row; every other position is treated as a scheme row.
		if (position == 0) {
            type = TYPE_TASK;
		} else {
			type = TYPE_SOLVE;
		}
		return type;
	}

	/**
	 * Declaring two types makes the ListView hand back a convertView of the same type only, so the
	 * getTag casts below always meet the holder stored at inflation.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Every position gets the same TaskModel, and scheme rows pick their entry from its list
		// by index.
		return taskModel == null?null:taskModel;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_TASK) {
            if (convertView == null) {
                // Views are inflated with a null parent, and the child lookups run once per new
                // view before being cached in the tag.
                convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.view_taskdetail_taskinfo, null);
                TaskViewHolder viewhodler = new TaskViewHolder();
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
                convertView.setTag(viewhodler);
            }
            final TaskViewHolder viewhodler = (TaskViewHolder) convertView.getTag();
            final TaskModel data = (TaskModel) getItem(position);

            viewhodler.mSchoolName.setText(data.schname);
            viewhodler.mMajorCourseName.setText(data.spename);
            viewhodler.mTaskType.setText(data.cname);
            viewhodler.mStudentName.setText(data.uname);
            // The avatar URL comes from the task's uid, and ImageLoader shows the default header
            // drawable while loading, on failure and for an empty URI.
            String sphotourl = new PicUtil(mBaseActivity).getUserHeaderIamgeUrl(data.uid);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.melrinia_userinfo_header)
                            .showImageOnFail(R.drawable.melrinia_userinfo_header)
                            .showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
                            .build();
            ImageLoader.getInstance().displayImage(sphotourl, viewhodler.mStudentPhoto, options);
            viewhodler.mTaskName.setText(data.title);
            viewhodler.mTaskContent.setText(data.content);
            viewhodler.mNumOfSolve.setText(data.total);
            // ctime is taken as seconds and multiplied by 1000, so "1500" becomes 1500000 ms, then
            // formatted relative to the current time; a non-numeric value throws
            // NumberFormatException here.
            viewhodler.mPostTime.setText(TimeUtil.getNewsCommentTimeFormat(Long.parseLong(data.ctime) * 1000, System.currentTimeMillis()));
            // Resetting before the check means a reused view never keeps a visible button or a
            // listener from an earlier bind.
            viewhodler.mSupplyBt.setVisibility(View.GONE);
            viewhodler.mSupplyBt.setOnClickListener(null);
            // The button appears only when replyid is exactly "0" and state is anything but "2"; a
            // null replyid leaves it hidden.
            if (("0".equals(data.replyid) && !"2".equals(data.state))) {
                viewhodler.mSupplyBt.setVisibility(View.VISIBLE);
                viewhodler.mSupplyBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks that TimeUtil reports as fast repeats are dropped, so one tap
                        // starts one activity.
                        if (!TimeUtil.isFastDoubleClick()) {
                            Intent intent = new Intent(mBaseActivity, TaskHallProvideSolutionsActivity.class);
                            // Only tid is set on this new scheme before it is passed as the extra.
                            TaskScheme ts = new TaskScheme();
                            ts.tid = data.id;
                            intent.putExtra("TASK_SCHEME_MODEL", ts);
                            mBaseActivity.startActivity(intent);
                        }


                    }
                });

            }
        }else if(getItemViewType(position) == TYPE_SOLVE){
            if(convertView == null){
                // Scheme rows are inflated with the application instance rather than the activity.
                convertView = LayoutInflater.from(KYProApplication.getInstance()).inflate(R.layout.view_taskhall_list_schemeitem,null);
                SchemeViewHolder viewholder = new SchemeViewHolder();
                viewholder.mTeacherPhoto = (RoundedImageView) convertView.findViewById(R.id.taskhall_listscheme_tphoto);
                viewholder.mTeacherName = (TextView) convertView.findViewById(R.id.taskhall_listscheme_tname);
                viewholder.mPostTime = (TextView) convertView.findViewById(R.id.taskhall_listscheme_publishtime);
                viewholder.mCourseNum = (TextView) convertView.findViewById(R.id.taskhall_listscheme_coursenum);
                viewholder.mCoursePrice = (TextView) convertView.findViewById(R.id.taskhall_listscheme_coursprice);
                viewholder.mCourseTotal = (TextView) convertView.findViewById(R.id.taskhall_listscheme_couretotal);
                viewholder.mSchemeContent = (TextView) convertView.findViewById(R.id.taskhall_listscheme_taskcontent);
                viewholder.mModifyBt = (ImageView) convertView.findViewById(R.id.taskhall_listscheme_supplybt);
                viewholder.mContainer = (LinearLayout) convertView.findViewById(R.id.taskhall_listscheme_container);
                viewholder.mOtherTips = (LinearLayout) convertView.findViewById(R.id.taskhall_listscheme_other_tips);
                convertView.setTag(viewholder);
            }
            SchemeViewHolder viewholder = (SchemeViewHolder) convertView.getTag();
            final TaskModel data = (TaskModel) getItem(position);
            double coursenum = 0;
            double courseprice = 0;
            // Index position-1 maps row 1 to the first scheme; hour and price are trimmed, so a
            // whitespace-only value counts as blank.
            String hour = data.list.get(position-1).hour.trim();
            String price = data.list.get(position-1).price.trim();
            if(!hour.equals("")){
                // A non-blank hour is parsed with Double.parseDouble and shown in double form, so
                // "2" displays "2.0"; a blank hour instead hides the container and shows the
                // other-tips layout.
                coursenum = Double.parseDouble(hour);
                viewholder.mCourseNum.setText(coursenum+"");
                viewholder.mContainer.setVisibility(View.VISIBLE);
                viewholder.mOtherTips.setVisibility(View.GONE);
            }else{
                viewholder.mContainer.setVisibility(View.GONE);
                viewholder.mOtherTips.setVisibility(View.VISIBLE);
            }
            if(!price.equals("")){
                // Price is parsed the same way, but a blank price only clears its text and leaves
                // the layout visibility to the hour check.
                courseprice = Double.parseDouble(price);
                viewholder.mCoursePrice.setText(courseprice+"");
            }else{
                viewholder.mCoursePrice.setText("");
            }
            // The total is shown only when the product is non-zero, e.g. hour "2" and price "150"
            // give "300.0"; a blank field leaves its factor at 0 and the total empty.
            if (coursenum*courseprice != 0){
                viewholder.mCourseTotal.setText(coursenum*courseprice+"");
            }else{
                viewholder.mCourseTotal.setText("");
            }
            // Blank content is cleared explicitly so a recycled row does not keep the previous
            // scheme's text.
            if(!data.list.get(position-1).content.equals("")){
                viewholder.mSchemeContent.setText(data.list.get(position-1).content);
            }else{
                viewholder.mSchemeContent.setText("");
            }
            viewholder.mTeacherName.setText(data.list.get(position-1).tname);
            // Uses the same seconds-to-milliseconds conversion as the task row, applied to the
            // scheme's own ctime.
            String time = TimeUtil.getNewsCommentTimeFormat(Long.parseLong(data.list.get(position-1).ctime)*1000, System.currentTimeMillis());
            viewholder.mPostTime.setText(time);
            // The teacher avatar URL is built from the scheme's tuid and shown with the same
            // placeholder options as the student photo.
            String sphotourl = new PicUtil(KYProApplication.getInstance()).getTeacherHeaderIamgeUrl(data.list.get(position-1).tuid);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.melrinia_userinfo_header)
                            .showImageOnFail(R.drawable.melrinia_userinfo_header)
                            .showImageForEmptyUri(R.drawable.melrinia_userinfo_header)
                            .build();
           ImageLoader.getInstance().displayImage(sphotourl, viewholder.mTeacherPhoto,options);
            // A fresh listener is set on every bind, so the captured position and data always
            // belong to the row currently shown.
            viewholder.mModifyBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TimeUtil.isFastDoubleClick()){
                        // A scheme whose state is "1" only shows a toast for 1000 ms; any other
                        // state opens the solutions screen with that scheme as the extra.
                        if("1".equals(data.list.get(position-1).state)){
                            CustomToast.makeText(mBaseActivity,mBaseActivity.getString(R.string.activity_taskhalldetail_student_has_buy),1000);
                        }else{
                            Intent intent = new Intent(mBaseActivity, TaskHallProvideSolutionsActivity.class);
                            intent.putExtra("TASK_SCHEME_MODEL", data.list.get(position - 1));
                            mBaseActivity.startActivity(intent);
                        }
                    }
                }
            });

        }

		return convertView;
	}
	
	/**
	 * Caches the task row's child views so findViewById runs only when a view is first inflated.
	 */
	private class TaskViewHolder{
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
	}
	
	/**
	 * Caches the scheme row's child views, including the two layouts toggled by whether hour is
	 * blank.
	 */
	private class SchemeViewHolder{
		public RoundedImageView mTeacherPhoto;
		public TextView mTeacherName;
		public TextView mPostTime;
		public TextView mCourseNum;
		public TextView mCoursePrice;
		public TextView mCourseTotal;
		public TextView mSchemeContent;
		public ImageView mModifyBt;
        public LinearLayout mContainer;
        public LinearLayout mOtherTips;
	}

}
