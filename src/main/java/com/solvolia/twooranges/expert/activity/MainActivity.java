/*
 * Drives the expert's home screen: it binds annotated view fields, fills the profile header from
 * the application's cached Member, and routes taps on each panel to other screens. Announcements
 * are requested once in onCreate and messages on every onResume. Both callbacks hand their JSON to
 * the handler with GET_RESPONSE_SUCCESS, and onDataReadyForProcessData then picks a parser by the
 * response's resType. The first announcement and the raw JSON strings are kept in fields so later
 * taps can pass them on as Intent extras. A return from the charity screen and a second back press
 * within three seconds are also handled here.
 */
package com.solvolia.twooranges.expert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.announcement.AnnouncementDetailActivity;
import com.solvolia.twooranges.expert.activity.announcement.AnnouncementListActivity;
import com.solvolia.twooranges.expert.activity.function.OrangePotActivity;
import com.solvolia.twooranges.expert.activity.function.SociallyActivity;
import com.solvolia.twooranges.expert.activity.question.AnswersListActivity;
import com.solvolia.twooranges.expert.activity.question.ExpertCommentsActivity;
import com.solvolia.twooranges.expert.activity.question.TaskListActivity;
import com.solvolia.twooranges.expert.activity.set.SetAndHelpActivity;
import com.solvolia.twooranges.expert.activity.set.UserInfoActivity;
import com.solvolia.twooranges.expert.bean.Announcement;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.RoundImageView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description: 主页面
 */
public class MainActivity extends Activity {

    /**
     * Every annotated field stays null until MethodUtil.autoInjectAllField runs in onCreate; none
     * of them is assigned anywhere else in this class.
     */
    @InjectViewFunction(idValue = R.id.top_back_img)
    private ImageView backView;
    @InjectViewFunction(idValue = R.id.top_view_title_txt)
    private TextView titleView;

    @InjectViewFunction(idValue = R.id.main_view_headimg)
    private RoundImageView headImgView;
    @InjectViewFunction(idValue = R.id.main_view_certification)
    private ImageView certificationImgView;
    @InjectViewFunction(idValue = R.id.main_bom_answer_img)
    private ImageView answersImgView;
    @InjectViewFunction(idValue = R.id.main_bom_task_img)
    private ImageView tasksImgView;
    @InjectViewFunction(idValue = R.id.main_bom_discover_img)
    private ImageView discoverImgView;

    @InjectViewFunction(idValue = R.id.main_view_top_msg_lin)
    private LinearLayout messagesLayout;
    @InjectViewFunction(idValue = R.id.main_view_userinfo_layout)
    private LinearLayout userInfoLayout;
    @InjectViewFunction(idValue = R.id.main_view_top_set_lin)
    private LinearLayout setLayout;
    @InjectViewFunction(idValue = R.id.main_view_top_message_rel)
    private RelativeLayout toMsgListLayout;
    @InjectViewFunction(idValue = R.id.main_view_top_comments_layout)
    private LinearLayout commentsLayout;
    @InjectViewFunction(idValue = R.id.main_view_top_msg_detail_txt)
    private TextView msgAdvsTxt;
    @InjectViewFunction(idValue = R.id.main_view_socially_useful_layout)
    private LinearLayout sociallyLayout;
    @InjectViewFunction(idValue = R.id.main_view_knowledge_layout)
    private LinearLayout knowledgeLayout;
    @InjectViewFunction(idValue = R.id.main_view_money_pot_layout)
    private LinearLayout moneyPotLayout;

    @InjectViewFunction(idValue = R.id.main_view_username)
    private TextView userNameTxt;
    @InjectViewFunction(idValue = R.id.main_view_top_comments_txt)
    private TextView commentNumsTxt;
    @InjectViewFunction(idValue = R.id.main_view_top_fans_txt)
    private TextView fansNumsTxt;
    @InjectViewFunction(idValue = R.id.main_view_top_recommendation_txt)
    private TextView recommendationNumsTxt;
    @InjectViewFunction(idValue = R.id.main_view_msg_count_txt)
    private TextView msgCountsTxt;
    @InjectViewFunction(idValue = R.id.main_view_task_count_txt)
    private TextView taskCountsTxt;

    @InjectViewFunction(idValue = R.id.main_view_socially_useful_ing_txt)
    private TextView sociallyTxt;
    @InjectViewFunction(idValue = R.id.main_view_socially_useful_shenheing_txt)
    private TextView sociallyTxt1;

    /**
     * Raw text of the latest message response, forwarded to MessageActivity; null until the first
     * getMessageList reply is processed.
     */
    private String messageJson;
    /**
     * Raw text of the latest announcement response, forwarded to AnnouncementListActivity; null
     * until the first reply is processed.
     */
    private String announcementJson;
    /**
     * First entry of the latest non-empty announcement list, shown in msgAdvsTxt and passed to the
     * detail screen; stays null until such a list arrives.
     */
    private Announcement announcement;

    /**
     * msg.what for a successful reply, which the handler routes to onDataReadyForProcessData.
     */
    private static final int GET_RESPONSE_SUCCESS = 10011;
    /**
     * Request code that onActivityResult matches to recognise a return from SociallyActivity.
     */
    private static final int JUMP_TO_SOCIALLY_RESULT = 10012;

    /** 按返回键标志 **/
    private long exitTime = 0;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, and
     * handleMessage runs there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is cancelled for every message, whichever case follows,
            // including a what value that no case matches.
            ProgressDialog.cancel();
            switch (msg.what) {
                case GET_RESPONSE_SUCCESS:
                    onDataReadyForProcessData(msg.obj);
                    break;
                // 20001 shows the message payload as toast text, while 20002 shows the fixed
                // request_error string and ignores the payload.
                case 20001:
                    onDataReadyForErrorMessage(msg.obj);
                    break;
                case 20002:
                    MethodUtil.showToast(MainActivity.this, MainActivity.this.getResources().getString(R.string.request_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initInstance may start StartActivity and call finish(), but finish() does not return
        // from onCreate, so the steps below still run.
        initInstance();
        // initView dereferences the injected fields, so injection has to come first.
        MethodUtil.autoInjectAllField(this);
        initView();
        /** 公告信息 */
        getAnnouncementList();

    }

    private void initInstance() {
        Bundle pageData = this.getIntent().getExtras();
        if (pageData != null) {
            // Only an explicit true reroutes to StartActivity; missing extras or a missing key
            // leave the home screen in place.
            boolean isFinishToStart = pageData.getBoolean("FINISHTOSTART", false);
            if (isFinishToStart) {
                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initView() {
        backView.setVisibility(View.GONE);
        titleView.setText(R.string.main_title);
        // Listeners are attached before setViewToShow because that method may clear
        // sociallyLayout's listener; in the reverse order the panel would stay clickable.
        setViewOnClickListener();
        setViewToShow();
    }

    private void setViewOnClickListener() {
        headImgView.setOnClickListener(viewJumpOnClickListener);
        userInfoLayout.setOnClickListener(viewJumpOnClickListener);
        messagesLayout.setOnClickListener(viewJumpOnClickListener);
        setLayout.setOnClickListener(viewJumpOnClickListener);
        toMsgListLayout.setOnClickListener(viewJumpOnClickListener);
        commentsLayout.setOnClickListener(viewJumpOnClickListener);
        msgAdvsTxt.setOnClickListener(viewJumpOnClickListener);
        sociallyLayout.setOnClickListener(viewJumpOnClickListener);
        knowledgeLayout.setOnClickListener(viewJumpOnClickListener);
        moneyPotLayout.setOnClickListener(viewJumpOnClickListener);
        answersImgView.setOnClickListener(viewJumpOnClickListener);
        tasksImgView.setOnClickListener(viewJumpOnClickListener);
        discoverImgView.setOnClickListener(viewJumpOnClickListener);
    }

    private void setViewToShow() {
        // With no Member cached, nothing below runs and the views keep their layout defaults.
        Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
        if (member != null) {

            // The tag holds the avatar URL last requested, so the image is reloaded only when
            // there is no tag yet or the URL has changed; an unchanged URL on onResume causes no
            // reload.
            if (headImgView.getTag() != null) {
                String tag = headImgView.getTag().toString();
                if (!tag.equals(member.avatar)) {
                    ((TwoOrangesExpertApplication) getApplication()).getImageLoader().displayImage(member.avatar, headImgView,
                            MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
                }
            } else {
                ((TwoOrangesExpertApplication) getApplication()).getImageLoader().displayImage(member.avatar, headImgView,
                        MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
            }
            userNameTxt.setText(member.nickname);
            headImgView.setTag(member.avatar);
            commentNumsTxt.setText(member.comment_count);
            fansNumsTxt.setText(member.fans_count);
            recommendationNumsTxt.setText(member.rank);
            // Status "0" shows the certification badge, and any other value hides it.
            certificationImgView.setVisibility(member.status.equals("0") ? View.VISIBLE : View.GONE);
            /** 公益状态 */
            String commonweal = member.commonweal;
            //未参加
            if (commonweal.equals("-1")) {
                sociallyTxt.setVisibility(View.GONE);
                sociallyTxt1.setVisibility(View.GONE);
            }
            //申请中
            else if (commonweal.equals("0")) {
                sociallyTxt.setVisibility(View.GONE);
                sociallyTxt1.setVisibility(View.VISIBLE);
                // Clearing the listener makes the panel inert once an application exists, so
                // SociallyActivity cannot be opened again from here.
                sociallyLayout.setOnClickListener(null);
            }
            //审核通过
            else if (commonweal.equals("1")) {
                sociallyTxt.setVisibility(View.VISIBLE);
                sociallyTxt1.setVisibility(View.GONE);
                sociallyLayout.setOnClickListener(null);
            }

        }
    }

    private View.OnClickListener viewJumpOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids not listed below are ignored; the head image and the user info layout lead to
            // the same screen.
            int id = v.getId();
            switch (id) {
                case R.id.main_view_headimg:
                case R.id.main_view_userinfo_layout:
                    jumpToExpertInfoView();
                    break;
                case R.id.main_view_top_msg_lin:
                    jumpToNewMsgsView();
                    break;
                case R.id.main_view_top_set_lin:
                    jumpToSetView();
                    break;
                case R.id.main_view_top_comments_layout:
                    jumpToCommentView();
                    break;
                case R.id.main_view_top_message_rel:
                    jumpToMessageListView();
                    break;
                case R.id.main_view_top_msg_detail_txt:
                    jumpToMessageDetailView();
                    break;
                case R.id.main_view_socially_useful_layout:
                    jumpToSociallyUsefulView();
                    break;
                case R.id.main_view_knowledge_layout:
                    jumpToKnowledgeRepositoryView();
                    break;
                case R.id.main_view_money_pot_layout:
                    jumpToOrangeMoneyPotView();
                    break;
                case R.id.main_bom_answer_img:
                    jumpToAnswerView();
                    break;
                case R.id.main_bom_task_img:
                    jumpToETaskView();
                    break;
                case R.id.main_bom_discover_img:
                    jumpToDiscoverView();
                    break;
            }

        }
    };

    private void jumpToExpertInfoView() {
        Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
        startActivity(intent);
    }

    private void jumpToNewMsgsView() {
        Intent intent = new Intent(MainActivity.this, MessageActivity.class);
        // If tapped before the first message reply, messageJson is still null and the extra
        // carries null.
        intent.putExtra("MESSAGESLISTJSON", messageJson);
        startActivity(intent);

    }

    private void jumpToSetView() {
        Intent intent = new Intent(MainActivity.this, SetAndHelpActivity.class);
        startActivity(intent);
    }

    private void jumpToMessageListView() {
        Intent intent = new Intent(MainActivity.this, AnnouncementListActivity.class);
        intent.putExtra("MESSAGESLISTJSON", announcementJson);
        startActivity(intent);
    }

    private void jumpToMessageDetailView() {
        Intent intent = new Intent(MainActivity.this, AnnouncementDetailActivity.class);
        // Before any non-empty announcement list has arrived, this extra is null.
        intent.putExtra("MESSAGES", announcement);
        startActivity(intent);
    }

    private void jumpToSociallyUsefulView() {
        Intent intent = new Intent(MainActivity.this, SociallyActivity.class);
        // Started for a result so that onActivityResult can record a submitted application.
        startActivityForResult(intent, JUMP_TO_SOCIALLY_RESULT);
    }

    private void jumpToKnowledgeRepositoryView() {
        // The knowledge panel and the discover button both only show the main_orange_failed toast
        // and open no screen.
        MethodUtil.showLongToast(MainActivity.this, getString(R.string.main_orange_failed));
    }

    private void jumpToOrangeMoneyPotView() {
        Intent intent = new Intent(MainActivity.this, OrangePotActivity.class);
        startActivity(intent);
    }

    private void jumpToAnswerView() {
        Intent intent = new Intent(MainActivity.this, AnswersListActivity.class);
        startActivity(intent);
    }

    private void jumpToETaskView() {
        Intent intent = new Intent(MainActivity.this, TaskListActivity.class);
        startActivity(intent);
    }

    private void jumpToDiscoverView() {
        MethodUtil.showLongToast(MainActivity.this, getString(R.string.main_orange_failed));
    }

    private void jumpToCommentView() {
        Intent intent = new Intent(MainActivity.this, ExpertCommentsActivity.class);
        startActivity(intent);
    }

    /** 获取公告 */
    private void getAnnouncementList() {
        CLog.info(this, "getAnnouncementList !");
        new AuthManager().get_announcement_list(0, new IJSONResponseCallback() {

            @Override
            public void handleResponse(JSONObject response) {
                // onDataReadyForProcessData sends resType 0 to the announcement parser, which
                // matches the 0 passed here.
                MethodUtil.SetMessageToSend(MainActivity.this, "errno", 0, response, handler, 0, GET_RESPONSE_SUCCESS);
            }

            @Override
            public void handleError(int code) {
            }
        }, this);
    }

    /**
     * Runs on every onResume, so the unread and task counts refresh each time the screen returns
     * to the front.
     */
    public void getMessageList() {
        CLog.info(this, "getMessageList !");
        new AuthManager().get_message_list(0, new IJSONResponseCallback() {

            @Override
            public void handleResponse(JSONObject response) {
                // The 1 passed here matches the resType case that onDataReadyForProcessData sends
                // to the message-list parser.
                MethodUtil.SetMessageToSend(MainActivity.this, "list", "", response, handler, 1, GET_RESPONSE_SUCCESS);
            }

            @Override
            public void handleError(int code) {
            }
        }, this);
    }

    /** 服务器返回数据 */
    private void onDataReadyForProcessData(final Object obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cast expects obj to be the JSONObject reply; optInt yields 0 when resType is
                // absent, which selects the announcement branch, and values other than 0 and 1 are
                // dropped.
                JSONObject jsonObject = (JSONObject) obj;
                int Type = jsonObject.optInt("resType");
                switch (Type) {
                    case 0:
                        onDataReadyForGetAnnouncementList(jsonObject);
                        break;
                    case 1:
                        onDataReadyForGetMsgList(jsonObject);
                        break;
                }
            }
        });
    }

    private void onDataReadyForGetAnnouncementList(JSONObject jsonObject) {
        // The whole response is kept, not just its array, so the list screen receives the same
        // object that was parsed here.
        announcementJson = jsonObject.toString();
        ArrayList<Announcement> announcementList = new ArrayList<Announcement>();
        // Entries come from the "errmsg" array; elements that are not JSON objects are skipped by
        // the null check below.
        JSONArray jsonArray = jsonObject.optJSONArray("errmsg");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.optJSONObject(i);
                if (o != null) {
                    Announcement messages = new Announcement(o);
                    announcementList.add(messages);
                }
            }
        }
        // An empty list leaves the previous text and announcement untouched.
        if (announcementList.size() > 0) {
            announcement = announcementList.get(0);
            msgAdvsTxt.setText(announcementList.get(0).content);
        }

    }

    private void onDataReadyForGetMsgList(JSONObject jsonObject) {
        messageJson = jsonObject.toString();
        // optString yields "" when read_num is absent.
        String readNum = jsonObject.optString("read_num");
        String show = "0";

        // Defaults to "0" when absent; a missing, empty or non-numeric readNum counts as none.
        String isHaveNews = jsonObject.optString("no_slove_num", "0");

        // For example, no_slove_num "0" with read_num "3" makes the task badge visible, and "0"
        // with "0" hides it.
        taskCountsTxt.setVisibility(Integer.parseInt(isHaveNews) > 0 || (MethodUtil.isNumeric(readNum) && Integer.parseInt(readNum) > 0) ? View.VISIBLE : View.GONE);

        if (!MethodUtil.isStringEmpty(readNum)) {
            int count = 0;
            try {
                // For example, "150" gives "99+", "7" gives "7", and a non-numeric string lands in
                // the catch, leaving count at 0 and show at "0".
                count = Integer.parseInt(readNum);
            } catch (Exception e) {
            }
            if (count > 99) {
                show = "99+";
            } else {
                show = String.valueOf(count);
            }
        }

        msgCountsTxt.setVisibility(View.GONE);
        msgCountsTxt.setText(show);
        // "99+" is the only three-character value possible, so it gets the smaller font; show
        // stays "0" if readNum is empty.
        msgCountsTxt.setTextAppearance(this, show.length() == 3 ? R.style.text_style_font10_white : R.style.text_style_font14_white);
    }

    private void onDataReadyForErrorMessage(final Object obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The toast shows whatever the message payload's toString returns.
                MethodUtil.showToast(MainActivity.this, obj.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed from the cached Member on each return, which picks up changes
        // such as the commonweal value set in onActivityResult.
        setViewToShow();
        getMessageList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JUMP_TO_SOCIALLY_RESULT && resultCode == RESULT_OK) {
            ((TwoOrangesExpertApplication) getApplication()).getMember().setCommonweal("0");
            sociallyLayout.setOnClickListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // For example, a press at t=10000 with exitTime 0 exceeds 3000, shows the toast and
            // sets exitTime to 10000; a press at 11500 is within 3000 and finishes the activity.
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(MainActivity.this, this.getString(R.string.exit_txt), Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the first press never reaches the default
            // handling that would close the screen.
            return true;
        }
        // Other keys, such as volume, go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
