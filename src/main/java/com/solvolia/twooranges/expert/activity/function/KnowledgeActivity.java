/*
 * Shows a knowledge screen with a title from the resources, a back button and three entries: the
 * answer guide, the question bank and the exam guide. It also holds a handler that routes replies:
 * code 10011 goes to processing for resType 0, 20001 goes to a toast of the text it carries, and
 * 20002 goes to a generic request-error toast.
 */
package com.solvolia.twooranges.expert.activity.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class KnowledgeActivity extends Activity {
	
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	@InjectViewFunction(idValue = R.id.knowledge_view_answer_guide_txt)
	private TextView answerGuideView;
	@InjectViewFunction(idValue = R.id.knowledge_view_question_bank_txt)
	private TextView questionBankView;
	@InjectViewFunction(idValue = R.id.knowledge_view_test_guide_txt)
	private TextView testGuideView;
	
	/**
	 * Message code for a successful reply; processing then reads resType from the JSON object
	 * carried in msg.obj.
	 */
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);

		MethodUtil.autoInjectAllField(this);
		initView();
	}

	private void initView() {
		titleView.setText(getString(R.string.knowledge_title));
		
		setViewClickListener();
		setViewToShow();
	}

	private void setViewClickListener() {
		//返回
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//答卷指南
		answerGuideView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//题库
		questionBankView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			}
		});
		
		//考试指南
		testGuideView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private void setViewToShow() {
		
	}

	/**
	 * 获取资料
	 * @param isCache 是否从缓存里取
	 */
	private void getKnowledgeInfo(boolean isCache) {
		
	}
	
	/**
	 * This handler is created as a field while the activity is built on the main thread, so it
	 * handles its messages on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case 20001:
				onDataReadyForFailedMessage(msg.obj);
				break;
			case 20002:
				onDataReadyForErrorMessage();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 处理返回的有效数据
	 */
	private void onDataReadyForProcessData(final Object obj) {

		// This is called from the handler on the main thread, so runOnUiThread runs the body at
		// once instead of posting it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				int responseType = jsonObject.optInt("resType");
				// optInt returns 0 for a missing or non-numeric resType, so such a reply is also
				// handled as case 0; any other value is ignored.
				switch (responseType) {
				case 0:
					onDataReadyForGetInformationData(jsonObject);
					break;
				}
			}

		});
	}

	private void onDataReadyForGetInformationData(JSONObject jsonObject) {
		setViewToShow();
		
	}
	
	/**
	 * 展示错误信息
	 */
	private void onDataReadyForFailedMessage(final Object sender) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows the text of the object carried by message 20001.
				MethodUtil.showToast(KnowledgeActivity.this, sender.toString());
			}
		});
	}

	/**
	 * 展示错误消息
	 */
	private void onDataReadyForErrorMessage() {
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows the fixed request-error string, because message 20002 carries no object.
				MethodUtil.showToast(KnowledgeActivity.this, getResources().getString(R.string.request_error));

			}
		});
	}
}
