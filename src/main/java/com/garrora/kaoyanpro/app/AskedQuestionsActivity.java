/*
 * Lists frequently asked questions fetched from the server, and links to pages for posting a new
 * question and reading replies to one's own. loadData sends a GET request, checks the reply's
 * errcode and state, and hands the raw JSON to setResponse. setResponse parses it into the
 * response field and binds RequestionAdapter to the list. The adapter and the item click handler
 * both read response.res.list, so they depend on setResponse having stored a parsed reply. When
 * the list is empty the empty view shows, and tapping it, its text or its image calls loadData
 * again.
 */
package com.garrora.kaoyanpro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.util.Logger;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.model.httpinterface.NewsInfoResponse;
import com.garrora.kaoyanpro.util.TimeUtil;
import com.garrora.kaoyanpro.widget.CustomToast;
import com.garrora.kaoyanpro.widget.MyAppTitle;

public class AskedQuestionsActivity extends BaseActivity implements View.OnClickListener {
    private MyAppTitle myNewAppTitle;
    private ListView lvList;
    private ScrollView mEmptyView;
    private TextView mEmptyTipText;
    private ImageView mEmptyTipImg;

    /**
     * Parsed reply shared by setResponse, the adapter and the item click handler; it stays null
     * until a successful reply has been parsed.
     */
    private NewsInfoResponse response = null;
    private Gson gson;
    /**
     * True between the request's onStart and onFinish; loadData does nothing while it is set, so
     * repeated refresh taps cannot start a second request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_problemandsuggestion);
        initLayout();
        initListener();
        loadData();

        titleStrValue = getString(R.string.activity_usercenter_commonquestion_string);
    }

    private void initLayout() {
        myNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myNewAppTitle.initViewsVisible(true, false, true, false, true);
        myNewAppTitle.setRightButtonTitleOrImage(true, Constant.BLANK, 0);

        myNewAppTitle.setAppTitle(getString(R.string.activity_usercenter_commonquestion_string));

        lvList = (ListView) findViewById(R.id.lvList);
        mEmptyView = (ScrollView) findViewById(R.id.activity_emptyview);
        mEmptyTipText = (TextView) findViewById(R.id.activity_system_notice_empty_tiptext);
        mEmptyTipImg = (ImageView) findViewById(R.id.activity_system_notice_empty_tipimg);
    }

    private void initListener() {
        myNewAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }
        });

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AskedQuestionsActivity.this,
                        AskedQuestionsDetailActivity.class);
                // The row position indexes response.res.list directly, which matches the rows
                // because getView and getItem read the same list in the same order.
                intent.putExtra(AskedQuestionsDetailActivity.ARTICLE_ID,
                        response.res.list.get(position).id);
                startActivity(intent);
            }
        });

        mEmptyView.setOnClickListener(this);
        mEmptyTipText.setOnClickListener(this);
        mEmptyTipImg.setOnClickListener(this);
        findViewById(R.id.llRelease).setOnClickListener(this);
        findViewById(R.id.llMyproblem).setOnClickListener(this);
    }

    private void loadData() {
        if (!isLoading) {
            // The Gson instance is taken from the application once and reused by later loads and
            // by setResponse.
            if (gson == null) {
                gson = this.mApp.getGson();
            }
            BaseHttpClient.get(new Constant().INTERFACE_URL_GET_NEWSLIST_RUESTION,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {

                            // An empty body does nothing: no toast and no change to the list.
                            if (!TextUtils.isEmpty(content)) {
                                InterfaceResponseBase interFaceResponse;
                                try {
                                    // This first parse reads only the common status fields; the
                                    // full list is parsed again in setResponse from the same
                                    // string.
                                    interFaceResponse = gson.fromJson(content,
                                            InterfaceResponseBase.class);
                                } catch (Exception e) {
                                    CustomToast.makeText(getApplicationContext(),
                                            R.string.info_json_error, 1000);
                                    return;
                                }
                                // Both errcode and state must equal "0" for the list to be shown,
                                // and any other value shows the server's errmsg. For example,
                                // errcode "0" with state "1" still ends in a toast.
                                if (!"0".equals(interFaceResponse.errcode)) {
                                    CustomToast.makeText(getApplicationContext(),
                                            interFaceResponse.errmsg, 1000);
                                } else if (!"0".equals(interFaceResponse.state)) {
                                    CustomToast.makeText(getApplicationContext(),
                                            interFaceResponse.errmsg, 1000);
                                } else {
                                    setResponse(content);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                        }

                        @Override
                        public void onFinish() {
                            Logger.e("on finish");
                            // onFinish clears the flag and the progress tip after success and
                            // failure alike, so a later refresh tap can start a new load.
                            getStatusTip().hideProgress();
                            isLoading = false;
                        }

                        @Override
                        public void onStart() {
                            Logger.e("on start");
                            getStatusTip().showProgress();
                            isLoading = true;
                        }
                    });
        }
    }

    private void setResponse(String content) {
        response = gson.fromJson(content, NewsInfoResponse.class);
        if (response != null) {
            // A new adapter is set on each successful load, so the list shows the latest reply.
            RequestionAdapter requestionAdapter = new RequestionAdapter();
            lvList.setAdapter(requestionAdapter);

            // The empty view is hidden only when the list has at least one entry; a reply with
            // zero entries shows it, offering a tap to reload.
            if (response.res.list.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (TimeUtil.isFastDoubleClick()) {
            return;
        }

        // Only the two navigation rows set an intent; refresh taps leave it null, so nothing is
        // started for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_emptyview:
            case R.id.activity_system_notice_empty_tipimg:
            case R.id.activity_system_notice_empty_tiptext: // 点击刷新
                loadData();
                break;
            case R.id.llRelease:
                intent = new Intent(this, SuggestionActivity.class);
                break;

            case R.id.llMyproblem:
                intent = new Intent(this, SuggestionReplayActicity.class);
                break;
        }

        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * Holds a row's title view so a recycled row can be filled without another findViewById.
     */
    class viewHolder {
        TextView tvTitle;
    }

    public class RequestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from the parsed reply; the adapter is only set after
            // setResponse stores it.
            return response.res.list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder holder = null;
            // A new row is inflated only when no view is offered for reuse. The holder is stored
            // as the view's tag and read back for later rows.
            if (convertView == null) {
                holder = new viewHolder();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.activity_usercenter_problemandsuggestion_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);

            } else {
                holder = (viewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(response.res.list.get(position).title);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return response.res.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not this id.
            return 0;
        }

    }
}
