/*
 * Shows two on/off switches for push reminders, one for questions and one for ideas, and keeps
 * them in step with flags held on the application object. Each switch has a field and an icon, and
 * the set helpers update both together. Question changes are written to the application at once,
 * but idea changes reach it only in onPause. onResume reloads both switches from the application.
 * Switching questions off first shows a confirmation dialog, while switching them on, or any idea
 * change, takes effect on tap.
 */
package com.solvolia.twooranges.expert.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.dialog.ConfirmDialog;

/**
 * 设置推送消息界面
 * @ClassName: SetPushMsgActivity 
 */
@SuppressLint("HandlerLeak")
public class SetPushMsgActivity extends Activity{
	/** 返回*/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	/** 题目提醒图标*/
	@InjectViewFunction(idValue = R.id.set_pmsg_alert_question_img)
	private ImageView questionAlertImg;
	/** 点子提醒图标*/
	@InjectViewFunction(idValue = R.id.set_pmsg_alert_idea_img)
	private ImageView ideaAlertImg;
	/** 标题*/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	/**
	 * Both start true, but setViewClickListener and onResume overwrite them from the application
	 * before the screen is used.
	 */
	private boolean isQuestionAlert = true, isIdeaMessage = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_push_msg);
		// Injection must run before initView, since initView dereferences the annotated view
		// fields.
		MethodUtil.autoInjectAllField(this);
		initView();
	}
	/**
	 * @Title: initView 
	 * @Description: 初始化界面
	 */
	private void initView()
	{
		titleView.setText(R.string.message_notify);
		setViewClickListener();
	}
	/**
	 * @Title: setViewClickListener 
	 * @Description: 设置界面点击事件
	 */
	private void setViewClickListener()
	{
		// 设置返回按钮
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This also writes the same value back to the application, as setQuestionAlertImageView
		// does on every call.
		setQuestionAlertImageView(((TwoOrangesExpertApplication)getApplication()).getIsQuestionAlert());
		questionAlertImg.setOnClickListener(questionAlertClickListener);
		
		setIdeaAlertImageView(((TwoOrangesExpertApplication)getApplication()).getIsPushIdea());
		ideaAlertImg.setOnClickListener(ideaAlertClickListener);
	}
	
	/** 练习题提醒事件*/
	private View.OnClickListener questionAlertClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only turning off goes through ConfirmDialog; the flip happens in the listener handed
			// to it, so until that listener runs the switch stays on.
			if (isQuestionAlert) {
				ConfirmDialog confirmDialog = new ConfirmDialog(SetPushMsgActivity.this, getString(R.string.message_question_respond_close_info), null, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field when the listener runs, so it negates whatever the state
						// is at that moment.
						setQuestionAlertImageView(!isQuestionAlert);
					}
				}, null, 0);
				confirmDialog.show();
			} else {
				setQuestionAlertImageView(!isQuestionAlert);
			}
		}
	};
	
	
	/** 点子通知事件*/
	private View.OnClickListener ideaAlertClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setIdeaAlertImageView(!isIdeaMessage);
		}
	};
	
	/**
	 * @Title: setQuestionAlertImageView 
	 * @Description: 设置答疑提醒开关图标
	 */
	private void setQuestionAlertImageView(boolean isAlert)
	{
		questionAlertImg.setImageResource(isAlert ? R.drawable.push_msg_open_icon: R.drawable.push_msg_close_icon);
		// The field and the application flag are set together, so question changes persist at
		// once, unlike in setIdeaAlertImageView.
		isQuestionAlert = isAlert;
		 ((TwoOrangesExpertApplication)getApplication()).setIsQuestionAlert(isQuestionAlert);
	}
	/**
	 * @Title: setIdeaAlertImageView 
	 * @Description: 设置点子通知开关图标
	 */
	private void setIdeaAlertImageView(boolean isAlert)
	{
		ideaAlertImg.setImageResource(isAlert ? R.drawable.push_msg_open_icon: R.drawable.push_msg_close_icon);
		// Only the field changes; the application sees this value when onPause runs.
		isIdeaMessage = isAlert;
	}
	
	@Override
	public void onResume() {
		// This also runs after onCreate, so the application's flags replace the field defaults.
		setQuestionAlertImageView(((TwoOrangesExpertApplication)getApplication()).getIsQuestionAlert());
		setIdeaAlertImageView(((TwoOrangesExpertApplication)getApplication()).getIsPushIdea());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Saves both fields back; for ideas this is the only write to the application.
		super.onPause();
		((TwoOrangesExpertApplication)getApplication()).setIsQuestionAlert(isQuestionAlert);
		((TwoOrangesExpertApplication)getApplication()).setIsPushIdea(isIdeaMessage);
	}
	
	/**
	 * 更新界面的Handler
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 20002 shows the request-error toast; every other code is ignored.
			case 20002:
				MethodUtil.showToast(SetPushMsgActivity.this, getResources().getString(R.string.request_error));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
