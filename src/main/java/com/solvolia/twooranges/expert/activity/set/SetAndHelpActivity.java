/*
 * Shows the settings and help menu, where one shared listener routes each click by view id. The
 * message reminder, customer service, common help and statement rows each open a page, and logout
 * runs a delayed sign-out. For logout, a progress dialog is shown and a runnable is posted to the
 * handler field. After 800 ms that runnable clears the login flag, stores auto-login as off and
 * restarts MainActivity. The same handler also answers message code 20002 with a request-error
 * toast.
 */
package com.solvolia.twooranges.expert.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

/**
 * 设置和帮助页面
 */
@SuppressLint("HandlerLeak")
public class SetAndHelpActivity extends Activity {

	/** 上方的返回按钮 */
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;

	
	/** 标题 */
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	/** 消息提醒设置 */
	@InjectViewFunction(idValue = R.id.setandhelp_view_msg_layout)
	private RelativeLayout msgLayout;
	
	/** 24小时客服 */
	@InjectViewFunction(idValue = R.id.setandhelp_view_call_layout)
	private RelativeLayout callLayout;
	
	/** 常见帮助 */
	@InjectViewFunction(idValue = R.id.setandhelp_view_help_layout)
	private RelativeLayout helpLayout;
	
	/** 声明 */
	@InjectViewFunction(idValue = R.id.setandhelp_view_statement_layout)
	private RelativeLayout statementLayout;
	
	/** 退出登录 */
	@InjectViewFunction(idValue = R.id.setandhelp_view_logout_txt)
	private TextView logoutTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_help);
		// 注入所有的属性
		MethodUtil.autoInjectAllField(this);

		initView();
	}

	private void initView() {
		titleView.setText(R.string.set_set_and_help);

		setViewClickListener();
	}

	private void setViewClickListener() {
		// 返回按钮事件
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgLayout.setOnClickListener(viewClickListener);
		callLayout.setOnClickListener(viewClickListener);
		helpLayout.setOnClickListener(viewClickListener);
		statementLayout.setOnClickListener(viewClickListener);
		logoutTxt.setOnClickListener(viewClickListener);
	}

	/**
	 * The page rows set intent, which is started once after the switch. Logout leaves intent null
	 * and starts its own intent later, so nothing is started at once for it.
	 */
	private OnClickListener viewClickListener = new OnClickListener() {
		// The suppression covers reading the flag constants through the intent instance further
		// down.
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.setandhelp_view_msg_layout:
				intent = new Intent(SetAndHelpActivity.this,SetPushMsgActivity.class);
				break;
			case R.id.setandhelp_view_call_layout:
				intent = new Intent(SetAndHelpActivity.this,QuestionDetailActivity.class);
				// Customer service opens the question detail page rather than a page of its own,
				// marked by the CALLSERVICE extra.
				intent.putExtra("CALLSERVICE", true);
				intent.putExtra("PROFESSOR_ID", "10000");//调用客服的id
				break;
			case R.id.setandhelp_view_help_layout:
				intent = new Intent(SetAndHelpActivity.this,HelpActivity.class);
				break;
			case R.id.setandhelp_view_statement_layout:
				intent = new Intent(SetAndHelpActivity.this,StateMentActivity.class);
				break;
			case R.id.setandhelp_view_logout_txt:
				// 显示进度框
				ProgressDialog.show(SetAndHelpActivity.this, getString(R.string.setandhelp_logout_info), false, true);
				// 延迟关闭
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 关闭
						ProgressDialog.cancel();
						// 退出标识改变
						((TwoOrangesExpertApplication) getApplication())
								.setIsLogin(false);
						MethodUtil.getOrSaveDataToSQLLite(
								SetAndHelpActivity.this, "pref_is_autologin",
								false, "set", true, true);

						Intent intent = new Intent(SetAndHelpActivity.this,
								MainActivity.class);
						// CLEAR_TOP removes the activities above an existing MainActivity in the
						// task, this page among them, and FINISHTOSTART is passed along to it.
						intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP
								| intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("FINISHTOSTART", true);
						startActivity(intent);
					}
				}, 800);
				break;
			default:
				break;
			}
			if (intent != null)
				startActivity(intent);
		}
	};
	
	// 异步任务handler
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 20002 is handled, with a toast; any other message goes straight to
			// the base handler.
			switch (msg.what) {
			case 20002: {
				MethodUtil.showToast(SetAndHelpActivity.this, SetAndHelpActivity.this.getResources().getString(R.string.request_error));
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
