/*
 * Shows one RushAnswer passed in the intent and offers two buttons. Both buttons send the same
 * answer_task request for the task and differ only in where the user goes next. setDataToShow
 * fills the header, time and content labels from the bean. answerIdentify shows a progress dialog,
 * tags the response with the button pressed and posts it to the handler. On success the handler
 * path either opens QuestionDetailActivity or shows a confirmation dialog that leads to
 * TaskListActivity, and the error paths cancel the progress dialog before showing a toast.
 */
package com.solvolia.twooranges.expert.activity.question;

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
import com.solvolia.twooranges.expert.bean.RushAnswer;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.QuestionManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;
import com.solvolia.twooranges.expert.view.dialog.RoundCircleDialog;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AnswersInfoActivity extends Activity {

	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.answer_info_head_img)
	private ImageView headImg;
	@InjectViewFunction(idValue = R.id.answer_info_des)
	private TextView answerInfoTxt;
	@InjectViewFunction(idValue = R.id.answer_info_time)
	private TextView answerTimeTxt;
	@InjectViewFunction(idValue = R.id.answer_info_content)
	private TextView answerContentTxt;
	@InjectViewFunction(idValue = R.id.answer_info_identify)
	private TextView identifyTxt;
	@InjectViewFunction(idValue = R.id.answer_info_identify_answer)
	private TextView identifyAnswerTxt;
	
	/**
	 * Task being shown, read from the extras under RUSHANSWER by initInstance, which must run
	 * before initView because setDataToShow and the click handlers read its fields.
	 */
	private RushAnswer rushAnswer;
	private static final int GET_RESPONSE_DATA_SUCCESS = 110011;

	/**
	 * Success goes to response processing, 20002 (posted by handleError) to the request-error
	 * toast, and 20001 shows its message object.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case 20002:
				onDataReadyForErrorMessage();
				break;
			case 20001:
				onDataReadyForFailedMessage(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_info);
		MethodUtil.autoInjectAllField(this);

		initInstance();
		
		initView();
	}

	/**
	 * Initializes instance of this activity.
	 */
	private void initInstance() {
		Bundle pageData = this.getIntent().getExtras();
		if (pageData != null) {
			rushAnswer = pageData.getParcelable("RUSHANSWER");
		}
	}
	
	/**
	 * Initializes the view of this activity.
	 */
	private void initView(){
		titleView.setText(R.string.answers_info_title);
		setDataToShow();
		
		setViewClickListener();
	}
	
	private void setDataToShow(){
		String sex = "";
		// child_sex "0" picks the male label; any other value, including an empty string, picks
		// the female label.
		if(rushAnswer.child_sex.equals("0")){
			sex = getString(R.string.answers_list_male);
		}else {
			sex = getString(R.string.answers_list_female);
		}
		TwoOrangesExpertApplication expertApplication = (TwoOrangesExpertApplication) this.getApplication();
		expertApplication.getImageLoader().displayImage(rushAnswer.avatar, headImg, MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
		// Fields holding the literal text "null" are left out; with a name and a grade the label
		// reads "(\t<name>\t<grade name>\t<sex>\t)", and with neither it reads "(\t<sex>\t)".
		StringBuffer buffer = new StringBuffer("(\t");
		if(!rushAnswer.child_name.equals("null")){
			buffer.append(rushAnswer.child_name + "\t");
		}
		if(!rushAnswer.child_grade.equals("null")){
			buffer.append(MethodUtil.getGradeNameByNo(rushAnswer.child_grade) + "\t");
		}
		buffer.append(sex + "\t");
		buffer.append(")");
		answerInfoTxt.setText(buffer.toString());
		answerTimeTxt.setText(rushAnswer.create_date);
		String content = rushAnswer.content;
		// A picture takes precedence over a voice clip: a non-empty img_url shows the picture
		// label, otherwise a non-empty video_url shows the voice label, and only when both are
		// empty is the text content shown.
		if(!MethodUtil.isStringEmpty(rushAnswer.img_url)){
			content = getString(R.string.answers_list_picture);
		}else if(!MethodUtil.isStringEmpty(rushAnswer.video_url)){
			content = getString(R.string.answers_list_voice);
		}
		answerContentTxt.setText(content);
	}

	/**
	 * Set the view with click listener.
	 */
	private void setViewClickListener() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		identifyTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This button passes false, so success shows the confirmation dialog; the button
				// below passes true to open the question detail.
				answerIdentify(rushAnswer.id, false);
			}
		});
		
		identifyAnswerTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				answerIdentify(rushAnswer.id, true);
			}
		});
	}
	
	private void answerIdentify(String problem_id,final boolean isAnswer){
		// onDataReadyForGetData and both error paths cancel this progress dialog.
		ProgressDialog.show(this, false, true);
		QuestionManager questionManager = new QuestionManager();
		questionManager.answer_task(problem_id, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					// The flag is written into the response itself so that it survives the trip
					// through the handler, where onDataReadyForGetData reads it back. If put
					// throws, the exception is ignored, optBoolean then yields false and the
					// non-answer path is taken.
					response.put("ISANSWER", isAnswer);
				} catch (Exception e) {
				}
				MethodUtil.SetMessageToSend(AnswersInfoActivity.this, "errno", 0, response, handler,
						0, GET_RESPONSE_DATA_SUCCESS);
			}

			@Override
			public void handleError(int statusCode) {
				handler.sendEmptyMessage(20002);
			}
		}, this);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				int type = jsonObject.optInt("resType");
				switch (type) {
				case 0:
					onDataReadyForGetData(jsonObject);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void onDataReadyForGetData(final JSONObject jsonObject){
		ProgressDialog.cancel();
		boolean isAnswer = jsonObject.optBoolean("ISANSWER");
		if(isAnswer){
			// This screen is finished before the detail screen starts, so going back from the
			// detail screen does not return here; the detail screen receives the task id and the
			// professor id.
			finish();
			Intent intent = new Intent(this, QuestionDetailActivity.class);
			intent.putExtra("QUESTION_ID", rushAnswer.id);
			intent.putExtra("PROFESSOR_ID", rushAnswer.professor_id);
			startActivity(intent);
		}else {
			final RoundCircleDialog roundCircleDialog = new RoundCircleDialog(AnswersInfoActivity.this, getString(R.string.answers_info_identify_success),
					getString(R.string.answers_info_identify_sure), getString(R.string.answers_info_identify_info));
			roundCircleDialog.show();
			// Only the sure button is wired; it opens TaskListActivity and closes this screen.
			roundCircleDialog.setSureButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(AnswersInfoActivity.this, TaskListActivity.class);
					AnswersInfoActivity.this.startActivity(intent);
					AnswersInfoActivity.this.finish();
				}
			});
		}
	}
	
	private void onDataReadyForFailedMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.cancel();
				// The message object's toString() becomes the toast text.
				MethodUtil.showToast(AnswersInfoActivity.this, obj.toString());
			}
		});
	}

	/*
	 * A error occurred when call the service
	 */
	private void onDataReadyForErrorMessage() {
		// Runs the toast and the dialog cancel on the UI thread whatever thread delivered the
		// message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.cancel();
				MethodUtil
						.showToast(AnswersInfoActivity.this, getResources()
								.getString(R.string.request_error));
			}
		});
	}
}
