/*
 * Shows one course for viewing, adding or editing, and posts it to the course-add endpoint.
 * onCreate binds the views, and init then checks the intent extra: with a CourseModel it fills the
 * fields read-only, and without one it starts an empty, editable course. The title bar's right
 * button either enters edit mode or commits, depending on mIsEditMode. Type, title and spec are
 * picked in separate activities and come back through onActivityResult, while hour and price edits
 * recompute the amount and share as you type. A commit validates the fields in order and builds a
 * parameter map; on a success reply it posts OnCourseListRefreshEvent and finishes.
 */
package com.garrora.kaoyanpro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CourseModel;
import com.garrora.kaoyanpro.model.CourseTypeModel;
import com.garrora.kaoyanpro.model.OnCourseListRefreshEvent;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 课程信息
 * 新建课程和从课程列表进入课程信息都用这个现在
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key for the CourseModel to show. When the extra is absent, init treats the
     * screen as adding a new course.
     */
    public static final String COURSE_DETAIL_MODEL = "COURSE_DETAIL_MODEL";
    /**
     * Never null after init, which replaces a missing extra with an empty model. Its speids field
     * is the only place the chosen spec ids are kept: onActivityResult writes it, and doCommitInfo
     * and the spec picker read it.
     */
    private CourseModel courseModel;
    /**
     * Set by init. It decides whether "id" is sent to the server and whether the cancel button
     * just goes back.
     */
    private boolean isAdd = false;

    private TextView mCourseType;//课程类型
    private TextView mCourseName;//课程名称
    private EditText mTotalHour;//总课时
    private EditText mHourPrice;//课时单价
    private TextView mAmount;//金额
    private TextView mReceiveMoney;//可领分成
    private EditText mCourseContent;//课程内容
    private EditText mBuyTip;//购买提示

    private EditText mHourgoal;//教学目标
    private EditText mDemographic;//人群画像
    private EditText mCourse;//课程
    private TextView mCourseSpec;//专业，标签


    private TextView mCancle;//取消
    private TextView mSave;//保存
    private MyAppTitle mNewAppTitle;
    private UserBasicInfoModel userInfo;
    /**
     * Selected course type. It is null until init builds one from a model with a non-empty cid, or
     * the type picker returns one; doCommitInfo refuses to commit while it is null.
     */
    private CourseTypeModel nowCourseType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // initLayout must run first because init writes into the views it finds, and setMyAppTitle
        // must run before setAllEditEnable, which changes the title's right button.
        initLayout();
        init();
        setViewsListener();
        setMyAppTitle();

        getStatusTip().setLoadingBackgroud(android.R.color.transparent);
        titleStrValue = getString(R.string.activity_coursedetail_title_string);

        // isAdd was set by init above, so new courses open editable and existing ones open
        // read-only.
        if(isAdd){
            setAllEditEnable(true);
        }else{
            setAllEditEnable(false);
        }
    }
    /**
     * 填充已经有的服务信息
     */
    private void init(){
        // A null extra means no course was passed in, so an empty model is created and the screen
        // works in add mode.
        courseModel = (CourseModel) getIntent().getSerializableExtra(COURSE_DETAIL_MODEL);
        if(courseModel == null){
            courseModel = new CourseModel();
            isAdd = true;
        }else {
            isAdd = false;
        }
        userInfo = KYProApplication.getInstance().getCurUserBasicInfo();
        if(!isAdd){
            // A type object is rebuilt only when the model has a cid. A course without one keeps
            // nowCourseType null and must pick a type before it can be committed.
            if(!TextUtils.isEmpty(courseModel.cid)){
                nowCourseType = new CourseTypeModel();
                nowCourseType.id = courseModel.cid;
                nowCourseType.name = courseModel.cname;
            }

            // These fields are filled before setViewsListener attaches the watchers, so no setText
            // here fires onHourAndPriceChange, and the amount and share are computed directly
            // below.
            mCourseType.setText(courseModel.cname);
            mCourseName.setText(courseModel.title);
            mTotalHour.setText(courseModel.hour);
            mHourPrice.setText(courseModel.price);

            mDemographic.setText(courseModel.demographic);
            mHourgoal.setText(courseModel.hourgoal);
            mCourse.setText(courseModel.scname);
            int nums = 0;
            // speids is comma-separated, so "3,7,9" counts as 3. The empty check matters because
            // splitting an empty string still yields one element.
            if(!TextUtils.isEmpty(courseModel.speids)){
                nums = courseModel.speids.split(",").length;
            }

            mCourseSpec.setText(nums + getString(R.string.activity_coursedetail_spec_unit_string));

            double price = 0;
            double num = 0;
            // The pattern always prints two decimals and drops a zero integer part. For example,
            // 800 prints as "800.00" and 0 prints as ".00".
            DecimalFormat df = new DecimalFormat("#.00");
            // Both values parse inside one try, so if the price fails to parse (null or
            // non-numeric), the hour is never parsed and both stay 0.
            try {
                price = Double.parseDouble(courseModel.price);
                num = Double.parseDouble(courseModel.hour);
            } catch (Exception e) {
            }
            mAmount.setText("" + df.format(price * num));
            float rate = 0.0f;
            try {
                // pay_percent is read as a percentage. A missing or unparsable value, or a null
                // userInfo, leaves the rate at 0 and the share at ".00".
                rate = Float.parseFloat(userInfo.pay_percent);
            } catch (Exception e) {
            }
            // Example: price 80, hours 10 and rate 30 give 800 × 30 / 100 = 240, shown as
            // "240.00".
            String shareStr = df.format(price * num * rate / 100.0);
            mReceiveMoney.setText(shareStr);

            mCourseContent.setText(courseModel.content);

            mBuyTip.setText(courseModel.note);

            // Only the listed and unlisted states relabel the cancel button; any other state keeps
            // the label from the layout.
            CourseModel.CourseStateEnum stateEnum = courseModel.getCourseStateEnum();
            switch (stateEnum){
                case GROUNDING:
                    mCancle.setText(getString(R.string.activity_coursedetail_xiajia_string));
                    break;
                case UNDERCARRIAGE:
                    mCancle.setText(getString(R.string.activity_coursedetail_cancle_string));
                    break;
            }
        }
    }

    private void initLayout(){
        mCourseType = (TextView)findViewById(R.id.activity_coursedetail_type);
        mCourseName = (TextView)findViewById(R.id.activity_coursedetail_name);
        mTotalHour = (EditText)findViewById(R.id.activity_coursedetail_inputhour);
        mHourPrice = (EditText)findViewById(R.id.activity_coursedetail_hourprice);
        mAmount = (TextView)findViewById(R.id.activity_coursedetail_amount);
        mReceiveMoney = (TextView)findViewById(R.id.activity_coursedetail_receivemoney);
        mCourseContent = (EditText)findViewById(R.id.activity_coursedetail_coursecontent);
        mBuyTip = (EditText)findViewById(R.id.activity_coursedetail_coursebuytip);

        mCancle = (TextView)findViewById(R.id.activity_coursedetail_cancle);
        mSave = (TextView)findViewById(R.id.activity_coursedetail_commit);

        mCourse = (EditText)findViewById(R.id.activity_coursedetail_course);
        mCourseSpec = (TextView)findViewById(R.id.activity_coursedetail_spec);

        mCourseType.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mCourseName.setOnClickListener(this);
        mCourseSpec.setOnClickListener(this);
        // The whole type row opens the type picker as well; it shares a case with the type label
        // in onClick.
        findViewById(R.id.activity_coursedetail_type_layout).setOnClickListener(this);

        mHourgoal = (EditText)findViewById(R.id.activity_coursedetail_coursehourgoal);
        mDemographic = (EditText)findViewById(R.id.activity_coursedetail_coursedemographic);

    }

    private void setViewsListener(){
        mTotalHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the hour field recomputes the amount and share from both fields.
                onHourAndPriceChange();
            }
        });

        mHourPrice.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The totals are recomputed before trimming. Deleting from the Editable inside
                // afterTextChanged fires this watcher again, so the trimmed text gets recomputed
                // too.
                onHourAndPriceChange();
                String temp = s.toString();
                int dotIndex = temp.indexOf(".");
                if (dotIndex >= 0) {
                    // This keeps at most two decimals by removing the third one. For example,
                    // "12.345" has its dot at index 2 and three digits after it, so delete(5, 6)
                    // leaves "12.34".
                    if (temp.length() - dotIndex - 1 > 2) {
                        s.delete(dotIndex + 3, dotIndex + 4);
                    } else if(dotIndex == 0){
                        s.delete(dotIndex, dotIndex + 1);
                    }
                }
            }
        });

        addEditCommentFocusWatcher(mBuyTip);
        addEditCommentFocusWatcher(mCourseContent);
        addEditCommentFocusWatcher(mCourse);
        addEditCommentFocusWatcher(mHourPrice);
        addEditCommentFocusWatcher(mTotalHour);

        addEditCommentFocusWatcher(mHourgoal);
        addEditCommentFocusWatcher(mDemographic);

    }

    /**
     * When a field gains focus and already has text, the caret moves to the end so typing appends
     * instead of inserting at the tap point.
     */
    private void addEditCommentFocusWatcher(EditText editView){
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    String valueStr = editView.getText().toString();
                    if(!TextUtils.isEmpty(valueStr)){
                        editView.setSelection(valueStr.length());
                    }
                }
            }
        });
    }

    private boolean mIsEditMode = false;
    /**
     * Enables or disables every input and records the mode in mIsEditMode. The cancel and save
     * buttons and the type row are not touched, so they stay clickable. The right title button
     * reads commit in edit mode and edit otherwise.
     */
    private void setAllEditEnable(boolean isenable){
        mIsEditMode = isenable;
        mCourseName.setEnabled(isenable);
        mTotalHour.setEnabled(isenable);
        mHourPrice.setEnabled(isenable);
        mCourseContent.setEnabled(isenable);
        mBuyTip.setEnabled(isenable);
        mCourseType.setEnabled(isenable);

        mHourgoal.setEnabled(isenable);
        mDemographic.setEnabled(isenable);
        mCourse.setEnabled(isenable);
        mCourseSpec.setEnabled(isenable);

        if(isenable){
            mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursedetail_commit_string), 0);
        }else {
            mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursedetail_edit_string), 0);
        }
    }

    /**
     * Uses the live field text rather than the model. As in init, the price is parsed first, so an
     * empty price field leaves the hours at 0 as well.
     */
    private void onHourAndPriceChange(){
        double price = 0;
        double hour = 0;
        try {
            price = Double.parseDouble(mHourPrice.getText().toString());
            hour = Double.parseDouble(mTotalHour.getText().toString());
        } catch (Exception e) {
        }
        DecimalFormat df = new DecimalFormat("#.00");
        // The amount is shown as the raw double string, not with the two-decimal pattern. For
        // example, 2.5 × 3 shows "7.5".
        mAmount.setText(price * hour + "");
        float rate = 0.0f;
        try {
            rate = Float.parseFloat(userInfo.pay_percent);
        } catch (Exception e) {
        }
        String shareStr = df.format(price * hour * rate / 100.0);
        mReceiveMoney.setText(shareStr);
    }

    /**
     * 设置顶部栏样式
     */
    private void setMyAppTitle(){
        mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
        mNewAppTitle.initViewsVisible(true, false, true, false, true);
        mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursedetail_edit_string), 0);
        mNewAppTitle.setAppTitle(getString(R.string.activity_coursedetail_title_string));
        mNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }
        });

        mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
            @Override
            public void OnRightButtonClick(View v) {
                // Nothing happens when TimeUtil.isFastDoubleClick() returns true.
                if (!TimeUtil.isFastDoubleClick()) {
                    // 编辑模式下提交，否则进入编辑
                    if(mIsEditMode){
                        ShowUpDialog();
                    }else {
                        ShowDownDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (TimeUtil.isFastDoubleClick())
            return;
        // The type, title and spec pickers return their results through onActivityResult, matched
        // by the REQUEST_GET_* codes.
        switch (v.getId()) {
            case R.id.activity_coursedetail_type_layout:
            case R.id.activity_coursedetail_type:
                Intent goIntent = new Intent(CourseDetailActivity.this, CourseTypeActivity.class);
                // Passes the current type, null for a course without one, under the same key the
                // picker's result is read from.
                goIntent.putExtra("COURSE_TYPE_MODEL_SELECTED", nowCourseType);
                startActivityForResult(goIntent, REQUEST_GET_TYPE);
                break;
            case R.id.activity_coursedetail_name://编辑标题
                Intent nameIntent = new Intent(CourseDetailActivity.this, CourseTitleActivity.class);
                // Sends the model's stored title, not the title text currently on screen.
                nameIntent.putExtra("COURSE_TITLE", courseModel.title);
                startActivityForResult(nameIntent, REQUEST_GET_NAME);
                break;
            case R.id.activity_coursedetail_spec:
                Intent specIntent = new Intent(CourseDetailActivity.this, CourseSpecActivity.class);
                specIntent.putExtra("COURSE_SPEC", courseModel.speids);
                startActivityForResult(specIntent, REQUEST_GET_SPEC);
                break;
            case R.id.activity_coursedetail_cancle:
                // In add mode, cancel just leaves. A listed existing course is unlisted by posting
                // only its id and the unlisted state; an unlisted one just goes back.
                if(isAdd){
                    onBackPressed();
                }else {
                    CourseModel.CourseStateEnum stateEnum = courseModel.getCourseStateEnum();
                    switch (stateEnum){
                        case GROUNDING:
                            HashMap<String, String> valueMap = new HashMap<>();
                            if(!isAdd){
                                // isAdd is always false in this branch, so the id is always sent.
                                valueMap.put("id", courseModel.id);
                            }
                            valueMap.put("state", CourseModel.CourseStateEnum.UNDERCARRIAGE.getValue());
                            sendInfoToServer(valueMap);
                            break;
                        case UNDERCARRIAGE:
                            onBackPressed();
                            break;
                    }
                }
                break;
            case R.id.activity_coursedetail_commit:
                doCommitInfo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Request codes, used only to route results in onActivityResult. Only distinctness among them
     * matters.
     */
    private final int REQUEST_GET_TYPE = 1010;
    private final int REQUEST_GET_NAME = 1011;
    private final int REQUEST_GET_SPEC = 1012;

    /**
     * 编辑完成提示框
     */
    private void ShowDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                "提示").setMessage("放弃修改").setPositiveButton("放弃",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowUpDialog();
            }
        }).show();
    }

    private void ShowDownDialog(){
        // Reads the state from courseModel.state through the static lookup. A new course is
        // handled by the else branch, assuming its empty state does not map to GROUNDING.
        CourseModel.CourseStateEnum stateEnum = CourseModel.CourseStateEnum.getCourseStateEnum(courseModel.state);
        if (stateEnum == CourseModel.CourseStateEnum.GROUNDING) {//上架状态需要二次确认
            // For a listed course, editing first needs confirmation. The positive button only
            // dismisses; the negative one switches to edit mode. Nothing is sent until a commit,
            // and a commit always posts the listed state.
            AlertDialog downDialog = new AlertDialog.Builder(this).setTitle(
                    "提示").setMessage("该服务将下架，确定编辑该服务？").setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursedetail_commit_string), 0);
                    setAllEditEnable(true);
                }
            }).show();
        } else {
            mNewAppTitle.setRightButtonTitleOrImage(true, getString(R.string.activity_coursedetail_commit_string), 0);
            setAllEditEnable(true);
        }
    }

    /**
     * 上传数据给后台
     */
    private void ShowUpDialog(){
        // No dialog is shown here; it commits at once.
        doCommitInfo();
    }

    private void doCommitInfo(){
        // The type is checked first and separately because a null nowCourseType would otherwise
        // fail when its name is read.
        if(nowCourseType == null){
            CustomToast.makeText(getApplicationContext(), getString(R.string.activity_coursedetail_selecttype_string) + getString(R.string.activity_authbase_nulltip_string), 1000);
            return;
        }else {
            if(checkIsNull(nowCourseType.name, getString(R.string.activity_coursedetail_selecttype_string))){return;}
        }
        String titleStr = mCourseName.getText().toString();
        if(checkIsNull(titleStr, getString(R.string.activity_coursedetail_inputtitle_string))){return;}

        String totalHourStr = mTotalHour.getText().toString();
        if(checkIsNull(totalHourStr, getString(R.string.activity_coursedetail_totlehour_string))){return;}

        String hourPriceStr = mHourPrice.getText().toString();
        if(checkIsNull(hourPriceStr, getString(R.string.activity_coursedetail_hourprice_string))){return;}

        String contentStr = mCourseContent.getText().toString();
        if(checkIsNull(contentStr, getString(R.string.activity_coursedetail_coursecontent_string))){return;}

        // The teaching goal and audience fields are not validated and may be sent empty.
        String hourgoalStr = mHourgoal.getText().toString();

        String demographicStr = mDemographic.getText().toString();

        String buyTipStr = mBuyTip.getText().toString();
        if(checkIsNull(buyTipStr, getString(R.string.activity_coursedetail_buytip_string))){return;}

        // The spec comes from courseModel.speids, which only the spec picker result sets, not from
        // any view.
        String specStr = courseModel.speids;
        if(checkIsNull(specStr, getString(R.string.activity_coursedetail_spec_string))){return;}

        String courseStr = mCourse.getText().toString();
        if(checkIsNull(courseStr, getString(R.string.activity_coursedetail_course_string))){return;}

        HashMap<String, String> valueMap = new HashMap<>();
        if(!isAdd){
            valueMap.put("id", courseModel.id);
        }
        valueMap.put("cname", nowCourseType.name);
        // cname is always sent, but cid is left out when the type id is empty or "-1".
        if(!TextUtils.isEmpty(nowCourseType.id) && !"-1".equals(nowCourseType.id)){
            valueMap.put("cid", nowCourseType.id);
        }
        valueMap.put("speids", specStr);
        valueMap.put("scname", courseStr);
        valueMap.put("hourgoal", hourgoalStr);
        valueMap.put("demographic", demographicStr);

        valueMap.put("title", titleStr);
        valueMap.put("hour", totalHourStr);
        valueMap.put("price", hourPriceStr);
        valueMap.put("content", contentStr);
        valueMap.put("note", buyTipStr);
        // Every commit, whether adding or editing, posts the listed state.
        valueMap.put("state", CourseModel.CourseStateEnum.GROUNDING.getValue());
        sendInfoToServer(valueMap);


    }

    /**
     * Returns true, after showing a toast of the label plus the empty-field suffix, when the value
     * is null or empty. Callers return on true, so only the first missing field is reported.
     */
    private boolean checkIsNull(String value, String tipMain){
        if(TextUtils.isEmpty(value)){
            CustomToast.makeText(getApplicationContext(), tipMain + getString(R.string.activity_authbase_nulltip_string), 1000);
            return true;
        }else {
            return false;
        }
    }

    private void sendInfoToServer(HashMap<String, String> paramMap) {
        // A null or empty map sends nothing.
        if (paramMap == null || paramMap.size() == 0)
            return;

        KYRequestParams params = new KYRequestParams(paramMap);
        // Adding, editing and unlisting all post to this same URL. They differ in whether "id" is
        // present and in which fields and state are sent.
        BaseHttpClient.post(new Constant().INTERFACE_URL_POST_COURSEADD, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getStatusTip().showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getStatusTip().hideProgress();
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        super.onSuccess(statusCode, responseBody);

                        if (!TextUtils.isEmpty(responseBody)) {
                            InterfaceResponseBase response = null;
                            try {
                                // If parsing fails, a JSON error toast appears and response stays
                                // null, so nothing else happens. An empty body is ignored
                                // entirely.
                                response = gson.fromJson(responseBody, InterfaceResponseBase.class);
                            } catch (Exception e) {
                                CustomToast.makeText(getApplicationContext(), R.string.info_json_error, 1000);
                            }
                            if (response != null) {
                                // Only a state of "0" counts as failure and shows the server's
                                // errmsg. Any other value, including a missing one, is handled as
                                // success.
                                if("0".equals(response.state)){
                                    CustomToast.makeText(getApplicationContext(), response.errmsg, 1000);
                                }else {
                                    CustomToast.makeText(getApplicationContext(), R.string.activity_coursedetail_commit_success_tip_string, 1000);
                                    OnCourseListRefreshEvent event = new OnCourseListRefreshEvent();
                                    // Lets subscribers of OnCourseListRefreshEvent refresh the
                                    // course list before this screen finishes.
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CustomToast.makeText(getApplicationContext(), R.string.info_connect_server_fail, 1000);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_GET_TYPE:// 课程类型
                    if(data != null) {
                        Serializable nameMode = data.getSerializableExtra("COURSE_TYPE_MODEL_SELECTED");
                        if(nameMode != null){
                            // The returned type replaces nowCourseType, so the next commit sends
                            // its name and id.
                            nowCourseType = (CourseTypeModel) nameMode;
                            mCourseType.setText(nowCourseType.name);
                        }
                    }
                    break;
                case REQUEST_GET_NAME: //课程名称
                    if(data != null) {
                        String name = data.getStringExtra("COURSE_TITLE");
                        // Only the label changes; doCommitInfo reads the title from this view,
                        // while courseModel.title keeps its old value.
                        mCourseName.setText(name);
                    }
                    break;
                case REQUEST_GET_SPEC:
                    if(data != null) {
                        String spec = data.getStringExtra("COURSE_SPEC");
                        Logger.e("-------------" + spec);
                        // Stored on the model because doCommitInfo and the next spec picker launch
                        // both read courseModel.speids. The count shown follows the same comma
                        // rule as in init.
                        courseModel.speids = spec;
                        int num = 0;
                        if(!TextUtils.isEmpty(spec)){
                            num = spec.split(",").length;
                        }
                        mCourseSpec.setText(num + getString(R.string.activity_coursedetail_spec_unit_string));
                    }
                    break;
            }
        }
    }
}
