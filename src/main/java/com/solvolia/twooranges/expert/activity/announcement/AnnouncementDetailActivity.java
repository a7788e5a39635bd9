/*
 * Shows one announcement's title, date and content, taken from a Parcelable passed in the
 * launching Intent under "MESSAGES". onCreate binds the annotated view fields, reads the
 * announcement, sets the header title and the two back actions, then fills the three text views. A
 * Handler routes messages by their what code: 20001 shows the message object as a toast, and 20002
 * shows a generic request error. The success code hands a JSONObject to a UI-thread step that
 * rebuilds the announcement from the JSON when "resType" is 0. The announcement field is the state
 * shared by these paths, and setViewToShow is the one place that reads it into the views.
 */
package com.solvolia.twooranges.expert.activity.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.bean.Announcement;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

import org.json.JSONObject;

/**
 * 醫訊息详情界面
 */
@SuppressLint("HandlerLeak")
public class AnnouncementDetailActivity extends Activity {

    /**
     * Message what code the handler treats as a successful response.
     */
    private static final int GET_RESPONSE_DATA_SUCCESS = 10011;
    @InjectViewFunction(idValue = R.id.top_back_img)
    private ImageView backView;
    @InjectViewFunction(idValue = R.id.top_view_title_txt)
    private TextView titleView;

    @InjectViewFunction(idValue = R.id.msg_detail_title)
    private TextView titleTxtView;
    @InjectViewFunction(idValue = R.id.msg_detail_time)
    private TextView dateTxtView;
    @InjectViewFunction(idValue = R.id.msg_detail_content)
    private TextView contentTxtView;
    @InjectViewFunction(idValue = R.id.msg_detail_back_btn)
    private Button backButton;
    /**
     * Stays null when no extra was passed; otherwise replaced when a JSON response is parsed.
     */
    private Announcement announcement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        // Must follow setContentView so the annotated ids exist in the inflated layout, and
        // precede initView, which dereferences those fields.
        MethodUtil.autoInjectAllField(this);
        initInstance();
        initView();
        getInformationDetail(true);
    }

    /**
     * 实例全局对象
     */
    private void initInstance() {
        Bundle pageData = this.getIntent().getExtras();
        if (pageData != null) {
            // If the extra is absent the field stays null and setViewToShow leaves the views at
            // their layout text.
            announcement = pageData.getParcelable("MESSAGES");
        }
    }

    /**
     * 页面初始化
     */
    private void initView() {
        titleView.setText(getString(R.string.msg_list_title));
        setViewClickListener();
        setViewToShow();
    }

    /**
     * 设置view点击事件
     */
    private void setViewClickListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementDetailActivity.this.finish();
            }
        });
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward with the
        // activities above it, this one included, closed instead of stacking another copy.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnnouncementDetailActivity.this,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * 在view上显示相应的内容
     */
    private void setViewToShow() {
        // Null guard covers the case where no announcement was passed in the Intent.
        if (announcement != null) {
            titleTxtView.setText(announcement.title);
            dateTxtView.setText(announcement.create_date);
            contentTxtView.setText(announcement.content);
        }
    }

    /**
     * 获取醫訊息详情
     *
     * @param isCache 是否用缓存
     */
    private void getInformationDetail(final boolean isCache) {

    }

    /**
     * 数据返回处理
     */
    private void onDataReadyForProcessData(final Object obj) {
        // Runs on the UI thread because the handling that follows sets text on views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the success message carries a JSONObject; a missing "resType"
                // reads as 0 through optInt, so such a response is still treated as announcement
                // data.
                int type = ((JSONObject) obj).optInt("resType");
                switch (type) {
                    case 0:
                        onDataReadyForGetInformationData(obj);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取醫訊息返回
     */
    private void onDataReadyForGetInformationData(final Object obj) {
        // If the Announcement constructor throws, the field keeps its previous value and
        // setViewToShow redraws that value.
        try {
            final JSONObject jsonObject = (JSONObject) obj;
            announcement = new Announcement(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setViewToShow();
    }

    private void onDataReadyForFailedMessage(final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast text is obj.toString(), so a null obj would throw here.
                MethodUtil
                        .showToast(AnnouncementDetailActivity.this,
                                obj.toString());
            }
        });
    }

    private void onDataReadyForErrorMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MethodUtil.showToast(AnnouncementDetailActivity.this,
                        getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * Each message first dispatches on what, and super.handleMessage runs afterwards for every
     * code, including unknown ones.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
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

}
