/*
 * Lists announcements in a LoadMoreView, seeded from a JSON string passed under "MESSAGESLISTJSON"
 * whose "errmsg" array holds the first items. When the view asks for more, the next page is
 * requested from AuthManager. Each response is tagged with the requested "PAGE" and "MORE" flag
 * and handed to MethodUtil.SetMessageToSend with the handler. The handler cancels the
 * ProgressDialog and routes the response to onDataReadyForGetMsgList on the UI thread. That method
 * appends to or replaces announcementList, which the adapter shares, stores the page number and
 * sets the footer from "total". Tapping a row reads its tag as an index into the list and opens
 * AnnouncementDetailActivity with that Announcement.
 */
package com.solvolia.twooranges.expert.activity.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.adapter.AnnouncementAdapter;
import com.solvolia.twooranges.expert.bean.Announcement;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 醫訊息列表界面
 */
@SuppressLint("HandlerLeak")
public class AnnouncementListActivity extends Activity {

    /**
     * Passed to SetMessageToSend as the success code and matched in the handler's switch.
     */
    private static final int GET_RESPONSE_DATA_SUCCESS = 10011;
    @InjectViewFunction(idValue = R.id.top_back_img)
    private ImageView backView;
    @InjectViewFunction(idValue = R.id.top_view_title_txt)
    private TextView titleView;
    @InjectViewFunction(idValue = R.id.act_msg_list_pullview)
    private LoadMoreView loadMoreView;
    /**
     * Wraps announcementList itself, so changes to that list appear only after
     * notifyDataSetChanged.
     */
    private AnnouncementAdapter msgAdapter;

    /**
     * Last page number taken from a response; starting at 1 means the first load-more request asks
     * for page 2.
     */
    private int page = 1;

    /**
     * Shared with the adapter and with the row click listener, which index into it by position.
     */
    private List<Announcement> announcementList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        MethodUtil.autoInjectAllField(this);
        initInstance();
        initView();
    }

    /**
     * 实例全局对象
     */
    private void initInstance() {
        Bundle pageData = this.getIntent().getExtras();
        if (pageData != null) {
            String jsonStr = pageData.getString("MESSAGESLISTJSON");
            JSONObject jsonObject = null;
            // A parse error is printed and leaves jsonObject null, so a malformed or empty string
            // gives an empty list rather than a crash.
            if (!MethodUtil.isStringEmpty(jsonStr)) {
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    // Seed items come from the "errmsg" array; entries that are not JSON objects
                    // are skipped.
                    JSONArray jsonArray = jsonObject
                            .optJSONArray("errmsg");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.optJSONObject(i);
                            if (o != null) {
                                Announcement messages = new Announcement(o);
                                announcementList.add(messages);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 页面初始化
     */
    private void initView() {
        titleView.setText(R.string.msg_list_title);
        setViewClickListener();
        // Must precede setDataToShow, whose posted runnable calls msgAdapter.
        setListAndAdapter();
        setDataToShow();
    }

    /**
     * 设置view点击事件
     */
    private void setViewClickListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementListActivity.this.finish();
            }
        });
    }

    /**
     * 设置listView和adapter
     */
    private void setListAndAdapter() {
        // The listener's loadMore always calls getMessageList(true), so scrolling only ever
        // requests the next page.
        loadMoreView
                .setRefreshListioner(new loadMoreListener());
        msgAdapter = new AnnouncementAdapter(AnnouncementListActivity.this, announcementList,
                msgInfoClickListener);
        loadMoreView.getListViewOfMoreView().setAdapter(
                msgAdapter);
    }

    /**
     * 获取醫訊息列表
     *
     */
    private void getMessageList(final boolean loadMore) {
        // With loadMore the request asks for page + 1 (page 3 gives 4); otherwise it asks for 1.
        // The page field changes only when a response arrives, so a failed request leaves it
        // unchanged.
        double pa = page;
        if (loadMore) {
            pa = pa + 1;
        } else {
            pa = 1;
        }
        final int p = (int) pa;
        new AuthManager().get_announcement_list(p,
                new IJSONResponseCallback() {
                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // Copies the request's page and mode into the response, because the
                            // handler sees only this JSONObject. If a put fails it is ignored, and
                            // the keys later read as 0 and false.
                            response.put("PAGE", p);
                            response.put("MORE", loadMore);
                        } catch (Exception e) {
                        }
                        // The handler's GET_RESPONSE_DATA_SUCCESS case passes msg.obj on to
                        // onDataReadyForProcessData, which casts it back to this JSONObject.
                        MethodUtil.SetMessageToSend(
                                AnnouncementListActivity.this,
                                "errno", 0, response, handler,
                                0,
                                GET_RESPONSE_DATA_SUCCESS);
                    }

                    @Override
                    public void handleError(int errorCode) {
                        // A transport error becomes code 20002, which refreshes the footer and
                        // shows the request-error toast.
                        handler.sendEmptyMessage(20002);
                    }
                }, this);
    }

    /**
     * 数据返回处理
     */
    private void onDataReadyForProcessData(final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                // A missing "resType" reads as 0 through optInt, so the response is still handled
                // as a list page.
                int type = jsonObject.optInt("resType");
                switch (type) {
                    case 0:
                        onDataReadyForGetMsgList(jsonObject);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取醫訊息列表返回
     */
    private void onDataReadyForGetMsgList(final JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("item");
        boolean isMore = false;
        if (jsonObject != null) {
            // With MORE false (a first-page load), the list is cleared before adding, so that page
            // replaces the current items instead of extending them.
            isMore = jsonObject.optBoolean("MORE", isMore);
        }
        int total = jsonObject.optInt("total");
        // Takes the page from the echoed "PAGE" value, so the next load-more builds on the page
        // actually received.
        page = jsonObject.optInt("PAGE");
        if (!isMore) {
            announcementList.clear();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.optJSONObject(i);
                if (o != null) {
                    Announcement messages = new Announcement(o);
                    announcementList.add(messages);
                }
            }
            // Compares the items held with the server's "total". For example, 20 items against a
            // total of 23 passes 1000 to setMore, and 23 against 23 passes 1.
            boolean isHasMore = announcementList.size() < total;

            loadMoreView.setMore(
                    isHasMore ? 1000 : 1,
                    loadMoreView.getCurPageNo());
            loadMoreView.updateFootLayout();
            msgAdapter.notifyDataSetChanged();
        } else {
            // An empty page ends the list.
            loadMoreView.setMore(1, 1);
            loadMoreView.updateFootLayout();
            msgAdapter.notifyDataSetChanged();
        }

        // Reached after either branch, so the empty-list toast appears whenever the list ends up
        // with no items.
        if (announcementList.size() == 0) {
            MethodUtil.showToast(this,
                    getString(R.string.infor_list_return_failed));
        }

    }

    private void onDataReadyForFailedMessage(final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MethodUtil.showToast(AnnouncementListActivity.this, obj.toString());
            }
        });
    }

    private void onDataReadyForErrorMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The footer offers the same page again.
                loadMoreView.updateFootLayout();
                MethodUtil.showToast(AnnouncementListActivity.this,
                        getResources().getString(R.string.request_error));
            }
        });
    }

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message before the dispatch, so any outcome closes the progress
            // dialog.
            ProgressDialog.cancel();
            switch (msg.what) {
                case 20001:
                    onDataReadyForFailedMessage(msg.obj);
                    break;
                case 20002:
                    onDataReadyForErrorMessage();
                    break;
                case GET_RESPONSE_DATA_SUCCESS:
                    onDataReadyForProcessData(msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 向loadMoreView设置数据
     */
    private void setDataToShow() {
        // The posted runnable runs on the looper that created the handler, after onCreate returns.
        // More than 5 seeded items (for example 6) passes 1000 to setMore, and 5 or fewer passes
        // 1.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadMoreView.setMore(
                        announcementList.size() > 5 ? 1000
                                : 1,
                        loadMoreView.getCurPageNo());
                loadMoreView.updateFootLayout();
                msgAdapter.notifyDataSetChanged();
                if (announcementList.size() == 0) {
                    MethodUtil.showToast(AnnouncementListActivity.this,
                            getString(R.string.infor_list_return_failed));
                }
            }
        });
    }

    private View.OnClickListener msgInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 marks an unusable tag. A missing tag throws inside the try, as does a non-numeric
            // one, and either way the click is ignored.
            int tag = -1;
            try {
                tag = Integer.parseInt(v.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag != -1) {
                // The tag is treated as the row's position in announcementList, so it has to match
                // the adapter's indexing.
                Announcement msg = announcementList.get(tag);
                Intent intent = new Intent(AnnouncementListActivity.this,
                        AnnouncementDetailActivity.class);
                // The key "MESSAGES" must match the key that
                // AnnouncementDetailActivity.initInstance reads with getParcelable.
                intent.putExtra("MESSAGES", msg);
                startActivity(intent);
            }
        }
    };

    // 加载更多监听回调
    private class loadMoreListener implements LoadMoreView.OnRefreshListioner {
        @Override
        public void loadMore() {
            getMessageList(true);
        }
    }
}
