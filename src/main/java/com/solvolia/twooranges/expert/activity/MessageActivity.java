/*
 * Shows the expert's push messages in a list that can load more pages. Rows first come from a JSON
 * string in the launching intent. Each onResume then requests page 0 from the server, and the
 * reply reaches the handler through MethodUtil.SetMessageToSend. The handler applies it on the UI
 * thread, replacing the rows on refresh and appending them on load-more. Tapping a row opens the
 * answer screen or the question detail screen, depending on the message type.
 */
package com.solvolia.twooranges.expert.activity;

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
import com.solvolia.twooranges.expert.activity.question.AnswersInfoActivity;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.adapter.MsgAdapter;
import com.solvolia.twooranges.expert.bean.PushMessage;
import com.solvolia.twooranges.expert.bean.RushAnswer;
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

@SuppressLint("HandlerLeak")
public class MessageActivity extends Activity {
	
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	@InjectViewFunction(idValue = R.id.msg_view_pullview)
	private LoadMoreView loadMoreView;
	
	/**
	 * Index of the page now shown. Load-more asks for page + 1 and refresh asks for 0; the PAGE
	 * value echoed in each successful reply overwrites it.
	 */
	private int page = 0;
	/**
	 * Backing list given to MsgAdapter and changed in place, so each change needs
	 * notifyDataSetChanged; row tags index into it on click.
	 */
	private List<PushMessage> pushMessageList = new ArrayList<PushMessage>();
	private MsgAdapter msgAdapter;
	
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;
	private static final int COMMON_ERROR_MSG = 20001;
	private static final int NET_ERROR_MSG = 20002;
	private static final int COMMON_TYPE = 0;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message before the dispatch on msg.what.
			ProgressDialog.cancel();
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case COMMON_ERROR_MSG:
				onDataReadyForFailedMessage(msg.obj);
				break;
			case NET_ERROR_MSG:
				onDataReadyForErrorMessage();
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
		setContentView(R.layout.activity_message);
		
		MethodUtil.autoInjectAllField(this);
		
		initInstance();
		initView();
	}
	
	private void initInstance() {
		// Fills the list from the "list" array of the "MESSAGESLISTJSON" extra. Unparsable JSON, a
		// missing array or entries that are not objects are skipped, which leaves the list empty
		// or partial.
		Bundle pageData = this.getIntent().getExtras();
		if (pageData != null) {
			String jsonStr = pageData.getString("MESSAGESLISTJSON");
			JSONObject jsonObject = null;
			if (!MethodUtil.isStringEmpty(jsonStr)) {
				try {
					jsonObject = new JSONObject(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = jsonArray.optJSONObject(i);
							if (o != null) {
								PushMessage messages = new PushMessage(o);
								pushMessageList.add(messages);
							}
						}
					}
				}
			}
		}
	}
	
	private void initView() {
		titleView.setText(R.string.message_title);
		
		setViewClickListener();
		setListAndAdapter();
		// Posted to the handler, so it runs after onCreate returns.
		setDataToShow();
	}
	
	private void setViewClickListener() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setListAndAdapter() {
		loadMoreView.setRefreshListioner(new loadMoreListener());
		msgAdapter = new MsgAdapter(this, pushMessageList, msgInfoClickListener);
		loadMoreView.getListViewOfMoreView().setAdapter(msgAdapter);
	}
	
	private void getMessageList(final boolean loadMore) {
		// Example: with page 2, load-more requests page 3, while refresh always requests 0.
		double pageNum = page;
        if (loadMore) {
            pageNum += 1;
        } else {
            pageNum = 0;
        }
        final int p = (int) pageNum;
		AuthManager manager = new AuthManager();
		manager.get_message_list(p, new IJSONResponseCallback() {
			
			@Override
			public void handleResponse(JSONObject response) {
				try {
					// The handler receives only this JSON object, so the requested page and the
					// append flag are written into it to be read back in onDataReadyForGetMsgList.
					response.put("PAGE", p);
		            response.put("MORE", loadMore);
				} catch (Exception e) {
					
				}
				MethodUtil.SetMessageToSend(MessageActivity.this, "list", "", response, handler, COMMON_TYPE, GET_RESPONSE_DATA_SUCCESS);
			}
			
			@Override
			public void handleError(int code) {
				handler.sendEmptyMessage(NET_ERROR_MSG);
			}
		}, this);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				// Matched against the type given to SetMessageToSend; only COMMON_TYPE is handled.
				int type = jsonObject.optInt("resType");
				switch (type) {
				case COMMON_TYPE:
					onDataReadyForGetMsgList(jsonObject);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void onDataReadyForGetMsgList(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		boolean isMore = false;
		if (jsonObject != null) {
			isMore = jsonObject.optBoolean("MORE", false);
		}
		// read_num serves as the total message count for the has-more test below.
		int total = jsonObject.optInt("read_num");
		page = jsonObject.optInt("PAGE");
		// A refresh (MORE false) drops the old rows so that page 0 replaces them; load-more keeps
		// them and appends.
		if (!isMore) {
			pushMessageList.clear();
		}
		if (jsonArray != null) {
			for (int k = 0; k < jsonArray.length(); k++) {
				JSONObject o = jsonArray.optJSONObject(k);
				if (o != null) {
					PushMessage messages = new PushMessage(o);
					pushMessageList.add(messages);
				}
			}
			
			// && binds before ?:, so 1000 is passed only when fewer rows than total are loaded and
			// more than 6 are shown. With total 20, 10 rows give 1000 and 5 rows give 1.
			boolean hasMore = pushMessageList.size() < total;
			loadMoreView.setMore(hasMore
					&& pushMessageList.size() > 6 ? 1000
					: 1, loadMoreView.getCurPageNo());
			
			msgAdapter.notifyDataSetChanged();
		}

		loadMoreView.updateFootLayout();
		
		// An empty result shows a toast; otherwise a refresh scrolls back to the first row and
		// load-more keeps the position.
		if (pushMessageList.size() == 0) {
			MethodUtil.showToast(this, getString(R.string.infor_list_return_failed));
		}else if (!isMore) {
			loadMoreView.getListViewOfMoreView().setSelection(0);
		}
	}
	
	private void onDataReadyForFailedMessage(final Object obj) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MethodUtil.showToast(MessageActivity.this, obj.toString());
			}
		});
	}
	
	private void onDataReadyForErrorMessage() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadMoreView.updateFootLayout();
				MethodUtil.showToast(MessageActivity.this, getResources().getString(R.string.request_error));
			}
		});
	}
	
	private void setDataToShow() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The intent data has no total, so this uses row count alone: more than 5 rows
				// gives 1000.
				loadMoreView.setMore(pushMessageList.size() > 5 ? 1000
                        : 1, loadMoreView.getCurPageNo());
				loadMoreView.updateFootLayout();
				msgAdapter.notifyDataSetChanged();
				if (pushMessageList.size() == 0) {
					MethodUtil.showToast(MessageActivity.this, getString(R.string.infor_list_return_failed));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, so the list is reloaded from page 0 each time.
		getMessageList(false);
	}
	
	private View.OnClickListener msgInfoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row tag holds the list index; a missing or non-numeric tag leaves -1 and the
			// click is ignored.
			int tag = -1;
			try {
				tag = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tag != -1) {
				PushMessage msg = pushMessageList.get(tag);
				Intent intent;
				// Type "1" opens AnswersInfoActivity with a RushAnswer copied from the message.
				// Any other type opens QuestionDetailActivity by id, flagged as coming from the
				// message center.
				if (msg.type.equals("1")) {
					intent = new Intent(
							MessageActivity.this,
							AnswersInfoActivity.class);
					RushAnswer rushAnswer = new RushAnswer();
					rushAnswer.setId(msg.id);
					rushAnswer.setAvatar(msg.avatar);
					rushAnswer.setCreate_date(msg.create_date);
					rushAnswer.setChild_grade(msg.child_grade);
					rushAnswer.setChild_name(msg.child_name);
					rushAnswer.setChild_sex(msg.child_sex);
					rushAnswer.setContent(msg.content);
					intent.putExtra("RUSHANSWER", rushAnswer);
				}else {
					intent = new Intent(
							MessageActivity.this,
							QuestionDetailActivity.class);
					
					intent.putExtra("QUESTION_ID", msg.id);
					intent.putExtra("ISFROMMSGCENTER", true);
				}
				
                startActivity(intent);
			}
		}
	};
	
	private class loadMoreListener implements LoadMoreView.OnRefreshListioner {
		
		@Override
		public void loadMore() {
			getMessageList(true);
		}
	}
}
