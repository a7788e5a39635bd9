/*
 * Shows a paged list of comments for the signed-in expert, whose id comes from the application's
 * member object. onCreate binds one adapter over commentList and then loads page 1; the
 * LoadMoreView's listener asks for the next page. Each reply is stamped with its page and mode and
 * posted to the handler. On the UI thread, onDataReadyForGetCommentsData either replaces or
 * extends commentList, updates the load-more state and notifies the adapter.
 */
package com.solvolia.twooranges.expert.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.adapter.CommentExpertAdapter;
import com.solvolia.twooranges.expert.bean.CommentExpert;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.QuestionManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ExpertCommentsActivity extends Activity{
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;//GET
	
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;//title
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;//返回
	@InjectViewFunction(idValue = R.id.expert_comments_view_loadmoreview)
	private LoadMoreView loadMoreView;// 加载更多视图
	
	private int page = 1;// 当前页面加载的页码
	private List<CommentExpert> commentList = new ArrayList<CommentExpert>(); 
	private CommentExpertAdapter commentsAdapter;
	//=======================================================
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_comments);
		MethodUtil.autoInjectAllField(this);//自动注入所有View
		initView();
		// Runs after the adapter is bound, so the first reply has a list to fill.
		getCommentsList(false);
	}
	
	private void initView(){
		titleView.setText(getString(R.string.question_comment_title));
		setListAndAdapter();
		setViewClickListener();
	}
	
	private void setListAndAdapter(){
		loadMoreView.setRefreshListioner(new loadMoreListener());
		commentsAdapter = new CommentExpertAdapter(this, commentList, null);
		loadMoreView.getListViewOfMoreView().setAdapter(commentsAdapter);
		commentsAdapter.notifyDataSetChanged();
	}
	
	private void setViewClickListener(){
		this.backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {finish();}
		});//返回按钮
		
	}
	
	private void getCommentsList(final boolean loadMore){
		// A refresh asks for page 1 and load more for page + 1; e.g. page 2 with loadMore gives p
		// = 3.
		double pageIndex = page;
		if(loadMore){
			pageIndex += 1;
		}else{
			pageIndex = 1;
		}
		final int p = (int) pageIndex;
		// Assumes the application already holds a member, or this line fails.
		String expertId = ((TwoOrangesExpertApplication)getApplication()).getMember().id;
		QuestionManager questionManager = new QuestionManager();
		questionManager.get_CommentListByPage(expertId, p, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject obj) {
				try {
					//保存当前加载的页码，刷新的方式
					obj.put("PAGE", p);
					obj.put("MORE", loadMore);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// onDataReadyForProcessData applies only replies whose resType reads 0; errors
				// arrive as code 20002.
				MethodUtil.SetMessageToSend(ExpertCommentsActivity.this, "item", "",obj, handler, 0, GET_RESPONSE_DATA_SUCCESS);
			}
			@Override
			public void handleError(int status) {
				handler.sendEmptyMessage(20002);
			}
		}, this,false);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				JSONObject jObject = (JSONObject) obj;
				int type = jObject.optInt("resType");
				switch (type) {
				case 0:onDataReadyForGetCommentsData(jObject);break;
				}
			}
		});
	}
	
	private void onDataReadyForGetCommentsData(JSONObject obj) {//GET_RESPONSE_DATA_SUCCESS
		JSONArray array = obj.optJSONArray("item");
		// A missing total defaults to 1000, so load more stays enabled until 1000 rows are held.
		int total = obj.optInt("total", 1000);
		boolean isMore = obj != null ? obj.optBoolean("MORE", false) : false;
		//保存当前加载的页
		page = obj.optInt("PAGE");
		if (!isMore) {//如果不是加载更多，删除以前的所有数据
			commentList.clear();
		}
		int size = commentList.size();
		if (array != null) { //组装数据
			for (int i = 0; i < array.length(); i++) {
				JSONObject jb = array.optJSONObject(i);
				if (jb != null) {
					CommentExpert item = new CommentExpert(jb);
					commentList.add(item);
				}
			}
			// 1000 while fewer rows are held than total, and 1 once the total is reached; e.g. 20
			// of 45 gives 1000.
			int state = (commentList.size() < total) ? 1000 : 1; // 判断是否加载完毕
			loadMoreView.setMore(state, loadMoreView.getCurPageNo());
		} else { // array=null时
			// A reply with no array marks the list as fully loaded.
			loadMoreView.setMore(1, 1);
		}
		loadMoreView.updateFootLayout();
		this.commentsAdapter.notifyDataSetChanged();
		if(!isMore){//如果不是加载更多
			// A refresh scrolls back to the first row; load more keeps the current position.
			loadMoreView.getListViewOfMoreView().setSelection(0);
		}
		ProgressDialog.cancel();
	}
	//=======================================================
	
	
	
	//============================================================================
	private final Handler handler = new Handler() {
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
			}
			super.handleMessage(msg);
		};
	};

	private void onDataReadyForFailedMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialog.cancel();
				// Shows the failure text as given, with no check for empty text.
				MethodUtil.showToast(ExpertCommentsActivity.this, obj.toString());
			}
		});
	}

	private void onDataReadyForErrorMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialog.cancel();
				MethodUtil.showToast(ExpertCommentsActivity.this, getResources().getString(R.string.request_error));
			}
		});
	}
	//============================================================================
	//加载更多监听
	private class loadMoreListener implements LoadMoreView.OnRefreshListioner {
		public void loadMore() {
			getCommentsList(true);
		}
	}
}
