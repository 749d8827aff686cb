/*
 * Shows the current user's majors as a tappable list and hands the chosen IDs back to the caller.
 * init pairs the comma-separated speids and spenames by index into MajorModel rows. It pre-marks
 * each row whose ID appears in the comma-separated COURSE_SPEC extra. Taps flip a row's isSelected
 * flag, and the adapter redraws every row from the shared dataList. Leaving by the back key or the
 * title's left button joins the marked IDs into the same extra and returns RESULT_OK. initLayout
 * must run before init, because init attaches the adapter to mListView.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 专业选择页面
 * 页面接收到的数据为选择专业的ID集合
 */
public class CourseSpecActivity extends BaseActivity {

    private ListView mListView;
    private CourseSpecAdapter mAdapter;
    /**
     * One entry per ID in speids, in that order; list positions index straight into it.
     */
    private ArrayList<MajorModel> dataList;
    private MyAppTitle mNewAppTitle;
    private UserBasicInfoModel userInfo;
    /**
     * Raw comma-separated ID string from the launching intent; may be null or empty.
     */
    private String selectedSpec;

    /*传值标签*/
    public static final String COURSE_SPEC = "COURSE_SPEC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coursespec);
        // Order matters: init calls setAdapter on mListView, which is only found here.
        initLayout();
        init();
        setViewsListener();
        setMyAppTitle();
        titleStrValue = getString(R.string.activity_coursespec_title_string);
    }

    private void init() {
        userInfo = (KYProApplication.getInstance()).getCurUserBasicInfo();
        selectedSpec = getIntent().getStringExtra(COURSE_SPEC);
        // speids and spenames are paired by index, so spenames must split into at least as many
        // entries as speids, or the loop below throws.
        String[] specAllArray = userInfo.speids.split(",");
        String[] specAllNameArray = userInfo.spenames.split(",");
        // A set makes each membership check constant-time, and duplicate IDs in the extra
        // collapse. A null or empty extra leaves it empty, so no row starts marked.
        HashSet<String> selectSet = new HashSet<String>();
        if (!TextUtils.isEmpty(selectedSpec)) {
            String[] selectedSpecArray = selectedSpec.split(",");
            Collections.addAll(selectSet, selectedSpecArray);
        }
        dataList = new ArrayList<MajorModel>();
        for (int i = 0; i < specAllArray.length; i++) {
            MajorModel model = new MajorModel();
            model.id = specAllArray[i];
            model.name = specAllNameArray[i];
            model.isSelected = false;
            // For example, speids "1,3,5" with an extra of "3,7" marks only the row with ID 3. ID
            // 7 is ignored because it has no row.
            if (selectSet.contains(model.id)) {
                model.isSelected = true;
            }
            dataList.add(model);
        }
        mAdapter = new CourseSpecAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initLayout() {
        mListView = (ListView) findViewById(R.id.activity_coursespec_listview);
    }

    private void setViewsListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps inside the fast double-click window are dropped, so one quick double tap
                // cannot toggle a row twice.
                if (!TimeUtil.isFastDoubleClick()) {
                    dataList.get(position).isSelected = !dataList.get(position).isSelected;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*设置头部的样式*/
    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.initViewsVisible(true, false, true, false, true);
        mNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);
        mNewAppTitle.setAppTitle(getString(R.string.activity_coursespec_title_string));
        mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                // Sends the left button through the same path as the back key, so the selection is
                // returned either way.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each marked ID is followed by a comma, so IDs 3 and 5 give "3,5," and no marks give "".
        // Java's split drops trailing empty strings, so init can read this value back.
        String selectTemp = "";
        for (MajorModel model : dataList) {
            if (model.isSelected) {
                selectTemp += model.id + ",";
            }
        }
        Intent goIntent = new Intent();
        goIntent.putExtra(COURSE_SPEC, selectTemp);
        // RESULT_OK is sent even when nothing changed; the caller gets the full current selection
        // every time.
        setResult(RESULT_OK, goIntent);
        finish();
    }

    private class CourseSpecAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a call before init has built the list.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public MajorModel getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered. Its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(CourseSpecActivity.this,
                        R.layout.view_course_spec_item_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.mTextView = (TextView) convertView
                        .findViewById(R.id.course_spec_item_name);
                viewHolder.mSelected = (ImageView) convertView
                        .findViewById(R.id.course_spec_item_selected);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            MajorModel model = getItem(position);
            viewHolder.mTextView.setText(model.name);
            // The mark is reset first because a recycled view may still show the previous row's
            // mark. INVISIBLE keeps the icon's space, so the rows stay aligned.
            viewHolder.mSelected.setVisibility(View.INVISIBLE);
            if (model.isSelected) {
                viewHolder.mSelected.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    private static class ViewHolder {
        public ImageView mSelected;
        public TextView mTextView;
    }

}
