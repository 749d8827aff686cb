/*
 * Shows one course state's courses as a pull-to-refresh list. Pages are fetched from the server,
 * and a swipe wrapper's button on each row posts an up or down state change for that course.
 * newInstance stores the state in the arguments, and onCreateView reads it back. onActivityCreated
 * must then build the views, the data and the listeners in that order before the first refresh
 * starts. A successful change removes the row and posts an OnCourseListRefreshEvent, which every
 * instance registered on EventBus answers by clearing its rows and refreshing. onResume also
 * reloads the first page.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldaza.BaseActivity;
import com.daldaza.BaseFragment;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.adapter.LeftDragAdapter;
import com.garrora.kaoyanpro.adapter.MyCourseAdapter;
import com.garrora.kaoyanpro.model.CourseModel;
import com.garrora.kaoyanpro.model.OnCourseListRefreshEvent;
import com.garrora.kaoyanpro.model.httpinterface.CourseListResponse;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.util.MyCommonUtil;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @类名称 : MyCourseFragment
 * <p/>
 * @类描述 : 课程列表Fragment类
 */
public class MyCourseFragment extends BaseFragment {

    private View mLoadingView;
    private ImageView mLoadImag;
    private TextView mLoadText;

    private PullToRefreshListView mListView;
    private MyCourseAdapter mAdapter;
    private LeftDragAdapter adapter;

    private ImageView mEmptyTipImg;
    private TextView mEmptyTipText;
    private View mEmptyView;

    private MyCommonUtil myCommonUtil;

    /**
     * Bundle key for the course state value; newInstance reaches it through the new instance
     * because the field is not static.
     */
    private final String CourseTypeValue = "CourseTypeValue";

    private CourseModel.CourseStateEnum typeEnum;
    private ArrayList<CourseModel> dataList;
    private BaseActivity mBaseActivity;

    private int type = 0;
    /**
     * Value sent as "state" by the swipe action: "0" for GROUNDING, "1" for UNDERCARRIAGE, and
     * left empty for other states, which turns the swipe click into a no-op.
     */
    private String state = "";

    public static MyCourseFragment newInstance(CourseModel.CourseStateEnum typeEnum) {

        MyCourseFragment mff = new MyCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString(mff.CourseTypeValue, typeEnum.getValue());
        mff.setArguments(bundle);
        return mff;
    }

    /*
     * Called to have the fragment instantiate its user interface view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments typeEnum stays null, and initData and getListFromServer both read it.
        if (getArguments() != null) {
            String valueStr = getArguments().getString(CourseTypeValue);
            typeEnum = CourseModel.CourseStateEnum.getCourseStateEnum(valueStr);
        }
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    /*
     * Called when the Activity has been created. This tells the fragment that
     * its activity has completed its own Activity.onCreate().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLayout();
        initData();
        setViewsListener();

        // Starts the first load through the pull-to-refresh machinery rather than calling
        // getListFromServer directly.
        mListView.setRefreshing(false);
        this.titleStrValue = getString(R.string.activity_mycourse_title_string);
        this.getStatusTip().setLoadingBackgroud(android.R.color.transparent);

        try {
            // EventBus 2 finds handlers by this method name instead of the default onEvent; a
            // failure here is swallowed, and the fragment then simply misses refresh events.
            EventBus.getDefault().register(this, "onCourseRefreshEvent");
        } catch (Exception e) {

        }
    }

    /**
     * The event carries nothing that is read: any event drops every row and restarts the refresh.
     */
    public void onCourseRefreshEvent(OnCourseListRefreshEvent event) {
        if (event != null) {
            if (dataList != null) {
                dataList.clear();
                mAdapter.notifyDataSetChanged();

                // Posted to the list's queue so the refresh starts after the cleared adapter has
                // been laid out.
                mListView.getRefreshableView().post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * @方法描述 : 初始化布局
     */
    private void initLayout() {
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        mListView = (PullToRefreshListView) getView().findViewById(R.id.fragment_mycourse_listview);

        // 空白
        mEmptyView = getView().findViewById(R.id.fragment_mycourse_emptyview);
        mEmptyTipImg = (ImageView) mEmptyView.findViewById(R.id.common_load_empty_tipimg);
        mEmptyTipText = (TextView) mEmptyView.findViewById(R.id.common_load_empty_tiptext);

        mLoadingView = getView().findViewById(R.id.loading_layout);
        mLoadImag = (ImageView) mLoadingView.findViewById(R.id.fragment_load_image);
        mLoadText = (TextView) mLoadingView.findViewById(R.id.fragment_load_text);

        // The list shows mEmptyView whenever the adapter has no rows, which is why onStart hides
        // it while a load runs.
        mListView.setEmptyView(mEmptyView);

        // BOTH enables the header pull, which reloads from the start, and the footer pull, which
        // appends the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * @方法描述 : 初始化数据
     */
    private void initData() {
        mBaseActivity = (BaseActivity) getActivity();
        dataList = new ArrayList<CourseModel>();

        mAdapter = new MyCourseAdapter(mBaseActivity, dataList);

        int res = 0;

        // Picks the swipe-reveal layout for each state; UNDERCHECK and NOTPASS get layout 0 and no
        // state value, so they have no up or down action.
        switch (typeEnum) {
            case GROUNDING:
                state = "0";
                res = R.layout.activity_course_drag_down_itemlayout;
                break;
            case UNDERCARRIAGE:
                state = "1";
                res = R.layout.activity_course_drag_up_itemlayout;
                break;
            case UNDERCHECK:
            case NOTPASS:
                res = 0;
                break;
        }

        // The swipe wrapper takes mAdapter as its inner adapter, so notifyDataSetChanged on
        // mAdapter still refreshes what the list shows.
        adapter = new LeftDragAdapter(getActivity(), mAdapter,
                res, new LeftDragAdapter.OnDragItemClickListener() {
            @Override
            public void onClick(int index, int res) {
                // The click index is used as a position in dataList, and the res argument is
                // ignored.
                if (TextUtils.isEmpty(state) == false) {
                    setUpAndDownToServer(index, state);
                }
            }
        });

        adapter.setAbsListView(mListView.getRefreshableView());
        mListView.setAdapter(adapter);

        myCommonUtil = new MyCommonUtil();
    }

    /**
     * Posts the course id at index together with the list's state value, and on success drops that
     * row locally and tells the other lists to reload.
     */
    private void setUpAndDownToServer(final int index, final String state) {
        String id = dataList.get(index).id;
        // With no format arguments the constant URL is passed through as it stands.
        String url = String.format(new Constant().INTERFACE_URL_POST_COURSEUP_OR_DOWN);

        KYRequestParams params = new KYRequestParams();
        params.put("id", id);
        params.put("state", state);

        BaseHttpClient.post(url, params, new AsyncHttpResponseHandler() {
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
                        // Unparseable JSON only shows a toast: response stays null and the list is
                        // untouched.
                        response = gson.fromJson(responseBody, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        CustomToast.makeText(KYProApplication.getInstance(), R.string.info_json_error,
                                1000);
                    }

                    if (response != null) {
                        // Any state other than "0", including a missing one, counts as success.
                        if (!("0".equals(response.state))) {
                            CustomToast.makeText(KYProApplication.getInstance(), R.string.info_operate_success_tip_string,
                                    1000);

                            dataList.remove(index);
                            mAdapter.notifyDataSetChanged();
                            OnCourseListRefreshEvent event = new OnCourseListRefreshEvent();
                            // Every fragment registered for this event, this one included, clears
                            // its rows and refreshes, so the moved course shows up in the list for
                            // its new state.
                            EventBus.getDefault().post(event);
                        }
                        else {
                            CustomToast.makeText(KYProApplication.getInstance(), R.string.info_operate_faile_tip_string,
                                    1000);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CustomToast.makeText(KYProApplication.getInstance(), R.string.info_connect_server_fail,
                        1000);
            }
        });
    }

    /**
     * @方法描述 : 初始化监听
     */
    private void setViewsListener() {
        // Tapping the empty tip reloads the first page; null means there is no pull gesture to end
        // afterwards.
        mEmptyTipImg.setOnClickListener(onEmptyClick);
        mEmptyTipText.setOnClickListener(onEmptyClick);

        // OnRefreshListener2 separates the two pulls: down reloads from offset 0, up appends after
        // the rows already held.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                type = 0;
                getListFromServer(refreshView, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                type = 1;
                getListFromServer(refreshView, false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only during a fling and resumed on any other scroll
                // state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops a second tap that comes too quickly, so the detail screen opens once.
                if (!TimeUtil.isFastDoubleClick()) {
                    if (MyCourseFragment.this.isAdded()) {
                        // The list's own adapter can also return header or footer items, and the
                        // instanceof check skips anything that is not a course.
                        if (mListView.getRefreshableView().getAdapter().getItem(position) instanceof CourseModel) {
                            CourseModel model = (CourseModel) mListView.getRefreshableView().getAdapter().getItem(
                                    position);

                            Intent goIntent = new Intent(mBaseActivity, CourseDetailActivity.class);
                            // The model travels in the intent, so CourseModel must be Serializable
                            // or Parcelable for this putExtra overload.
                            goIntent.putExtra("COURSE_DETAIL_MODEL", model);
                            startActivity(goIntent);
                        }
                    }
                }
            }
        });
    }

    private View.OnClickListener onEmptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TimeUtil.isFastDoubleClick() == false) {
                getListFromServer(null, true);
            }
        }
    };

    private boolean isLoading = false;

    private void getListFromServer(final PullToRefreshBase refreshView, final boolean isFromHeader) {
        // A call made while a request is in flight is dropped, and a pull that made it is ended.
        // The flag is only set once onStart runs, and is cleared in onFinish.
        if (isLoading) {
            if (refreshView != null)
                stopRefreshState(refreshView);
            return;
        }

        // The offset is the number of rows already held: with 20 rows a pull-up requests skip 20,
        // while a header load always requests 0.
        int skip = dataList.size();
        if (isFromHeader) {
            skip = 0;
        }
        String contentUrl = String.format(new Constant().INTERFACE_URL_GET_COURSELIST, skip, typeEnum.getValue());

        // When the fragment is detached no request is sent.
        if (isAdded()) {
            BaseHttpClient.get(contentUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Each callback checks isAdded because the response can arrive after the
                    // fragment has left its activity.
                    if (isAdded()) {
                        isLoading = true;
                        mEmptyView.setVisibility(View.GONE);
                        showProgress();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (isAdded()) {
                        hideProgress();
                        // Lets the list show its empty tip again, which onStart hid, when no rows came.
                        mAdapter.notifyDataSetChanged();
                        if (refreshView != null)
                            stopRefreshState(refreshView);
                        isLoading = false;
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    super.onSuccess(statusCode, responseBody);
                    if (isAdded()) {
                        // The empty tip is set with false after any reply and with true on a
                        // network failure, so the empty view shows the matching message.
                        myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, false);
                        Logger.e(responseBody);
                        if (TextUtils.isEmpty(responseBody) == false) {
                            CourseListResponse response = null;
                            try {
                                response = gson.fromJson(responseBody, CourseListResponse.class);
                            } catch (Exception e) {
                                CustomToast.makeText(mBaseActivity, R.string.info_json_error,
                                        1000);
                            }

                            // Rows are cleared only after a well-formed reply, so a failed header
                            // refresh keeps the old rows visible.
                            if (response != null && response.res != null && response.res.list != null) {
                                if (isFromHeader) {
                                    dataList.clear();
                                }

                                dataList.addAll(response.res.list);
                                mAdapter.notifyDataSetChanged();

                                if (!isFromHeader) {
                                    // Only a pull-up page passes the fixed "20" and the returned
                                    // psize to showRefreshHaveNoMoreData.
                                    myCommonUtil.showRefreshHaveNoMoreData(mBaseActivity, "20", response.res.psize);
                                }
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (isAdded()) {
                        myCommonUtil.setEmptyTip(mEmptyTipImg, mEmptyTipText, true);
                        CustomToast.makeText(mBaseActivity, R.string.info_connect_server_fail,
                                1000);
                    }
                }
            });
        }
    }

    /**
     * Always completes mListView; refreshView only supplies the queue the call is posted on, so
     * completion runs after the current callback.
     */
    private void stopRefreshState(PullToRefreshBase refreshView) {
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so a destroyed fragment no longer
        // receives refresh events.
        EventBus.getDefault().unregister(this);
    }

    private void showProgress() {
        mLoadingView.setVisibility(View.VISIBLE);
        // A frame animation background is started; any other background falls back to the rotate
        // animation, and hideProgress undoes whichever of the two was used.
        if (mLoadImag.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) mLoadImag.getBackground();
            anim.start();
        } else {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.rotate_loading_anim);
            mLoadImag.startAnimation(animation);
        }
    }

    private void hideProgress() {
        mLoadingView.setVisibility(View.GONE);
        if (mLoadImag.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) mLoadImag.getBackground();
            if (anim.isRunning()) {
                anim.stop();
            }
        } else {
            mLoadImag.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the fragment reloads the first page; if the load from onActivityCreated
        // is still in flight, the isLoading guard drops this one.
        getListFromServer(null, true);
    }
}
