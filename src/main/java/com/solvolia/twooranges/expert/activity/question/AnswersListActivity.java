/*
 * Shows two paged lists of rush answers, local and public, as the two pages of a ViewPager, with
 * tab labels above it that switch pages and change style to mark the selected one. Each page
 * change, and each resume, requests page 1 of the selected list through QuestionManager. The
 * callback stamps the reply with its page, its load-more flag and its list type, then posts it to
 * the handler, which applies it on the UI thread in onDataReadyForGetData. isCity is the shared
 * selector (0 local, 1 public) that picks the list, the page counter and the cached JSON text
 * everywhere.
 */
package com.solvolia.twooranges.expert.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.adapter.RushAnswerAdapter;
import com.solvolia.twooranges.expert.bean.RushAnswer;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.QuestionManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AnswersListActivity extends Activity {	
	/**
	 * Message code for a successful reply; the handler also reacts to 20002 (request error) and
	 * 20001 (failure text).
	 */
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;//GET	
	
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.answers_list_top_local_txt)	
	private TextView locationQuestionTxt;
	@InjectViewFunction(idValue = R.id.answers_list_top_public_txt)	
	private TextView publicQuestionTxt;
	@InjectViewFunction(idValue = R.id.answers_list_view_viewpager)	
	private ViewPager viewPager;
	/**
	 * Points at the LoadMoreView of the page bound by the last refresh in setLoadMoreView, and is
	 * null until the first refresh reply is applied.
	 */
	private LoadMoreView loadMoreView;// 加载更多视图
	
	/**
	 * Last page number applied to each list; load more asks for this value plus one.
	 */
	private int page_local = 1;// 当前页面加载的页码
	private int page_public = 1;// 当前页面加载的页码
	/**
	 * 0 selects the local list and 1 the public list; onPageSelected sets it from the page index.
	 */
	private int isCity = 0;
	/**
	 * JSON text of the last refreshed array for each list, compared with the next refresh so an
	 * identical reply skips re-rendering.
	 */
	private String localStr = null;// 记录本地抢答数据
	private String publicStr = null;// 记录公开抢答数据
	private List<RushAnswer> listLocalAnswer = new ArrayList<RushAnswer>(); 
	private List<RushAnswer> listPublicAnswer = new ArrayList<RushAnswer>(); 
	//===================================================================
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_list);
		// Must follow setContentView, since injection looks the views up in the inflated layout
		// and initView uses them right away.
		MethodUtil.autoInjectAllField(this);//自动注入所有View
		initView();
	}
	private void initView(){
		this.titleView.setText(R.string.answers_list_title);
		setViewClickListener();
		initViewPager();
	}
	
	/**
	 * 设置按钮监听事件
	 * */
	private void setViewClickListener(){
		this.backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		locationQuestionTxt.setOnClickListener(setViewChangeListener);
		publicQuestionTxt.setOnClickListener(setViewChangeListener);
	}
	
	private void initViewPager(){
		viewPager.setAdapter(new MyFollowsPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int which) {
				// Page 0 is local and page 1 public, matching the ids that instantiateItem gives
				// each page.
				boolean isLocal = which % 2 == 0;
				isCity = isLocal ? 0:1;
				locationQuestionTxt.setTextAppearance(AnswersListActivity.this, isLocal ? 
						R.style.text_style_font17_set_orange:R.style.text_style_font17_userinfo_black);
				publicQuestionTxt.setTextAppearance(AnswersListActivity.this, isLocal ? 
						R.style.text_style_font17_userinfo_black:R.style.text_style_font17_set_orange);
				// Each switch refreshes from page 1, and the reply may arrive after another
				// switch; onDataReadyForGetData checks for that.
				get_rush_answer_list(isCity, false);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}	
	
	//===================================================================	
	/**
	 * 点击本地、公开标签进行切换
	 * */
	private View.OnClickListener setViewChangeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Any view other than the local label selects page 1.
			int which = (v.getId() == R.id.answers_list_top_local_txt) ? 0 : 1;
			viewPager.setCurrentItem(which);
		}
	};
	
	/**
	 * 点击查看抢答详细按钮的按钮监听
	 * */
	private View.OnClickListener detailAnswerClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// The button's tag should hold the row position as text; a null or non-numeric tag is
			// caught, leaves -1, and the click does nothing.
			int position = -1;
			try {
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(position!=-1){
				RushAnswer answer = null;
				// The position indexes whichever list the current tab shows.
				if(isCity == 0){
					answer = listLocalAnswer.get(position);
				}else{
					answer = listPublicAnswer.get(position);
				}
				Intent intent = new Intent(AnswersListActivity.this,AnswersInfoActivity.class);
				// The whole answer travels as an extra, so RushAnswer has to be Serializable or
				// Parcelable for putExtra to accept it.
				intent.putExtra("RUSHANSWER", answer);
				startActivity(intent);
			}
		}
	};
	//===================================================================
	
	private void get_rush_answer_list(final int type, final boolean loadMore) {
		// A refresh always asks for page 1, and load more asks for the next page; e.g. page_public
		// 3 with loadMore gives p = 4.
		double pageIndex = type == 0 ? page_local : page_public;
		if(loadMore){
			pageIndex += 1;
		}else{
			pageIndex = 1;
		}
		final int p = (int) pageIndex;
		QuestionManager questionManager = new QuestionManager();
		questionManager.get_answers_list(p, String.valueOf(isCity), new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject obj) {
				// The stamps let the UI side apply the reply to the right list and page even if
				// the user switched tabs while it was in flight.
				try {
					//保存当前加载的页码，刷新的方式
					obj.put("PAGE", p);
					obj.put("MORE", loadMore);	
					obj.put("type",type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// onDataReadyForProcessData applies only replies whose resType reads 0.
				MethodUtil.SetMessageToSend(AnswersListActivity.this, "item", "",obj, handler, 0, GET_RESPONSE_DATA_SUCCESS);
			}
			@Override
			public void handleError(int status) {
				// Any network error becomes code 20002, which shows the generic request-error
				// toast.
				handler.sendEmptyMessage(20002);
			}
		}, this);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				JSONObject jObject = (JSONObject) obj;
				// A missing resType reads as 0 through optInt, so such a reply is still applied.
				int type = jObject.optInt("resType");
				switch (type) {
				case 0:
					onDataReadyForGetData(jObject);
					break;
				}
			}
		});
	}
	
	private void onDataReadyForGetData(JSONObject obj) {
		int type = obj.optInt("type", 0);
		// Drops a reply meant for a tab that is no longer selected and only hides the progress
		// dialog, e.g. a local refresh that arrives after switching to public.
		if(type != isCity){
			ProgressDialog.cancel();
			return;
		}
		JSONArray array = obj.optJSONArray("item");
		boolean isMore = obj != null ? obj.optBoolean("MORE", false) : false;
		int total = obj.optInt("total");		
		// Only refreshes rebind loadMoreView; a load-more reply reuses the view bound at the last
		// refresh.
		if (!isMore) {
			setLoadMoreView(viewPager,isCity);// 切换视图
			String jsonArrayStr = getCurrentJsonArray(); //判断视图绑定的数据
			int count = loadMoreView.getListViewOfMoreView().getCount();
			// Skips re-rendering when a refresh returns exactly the same array and the list
			// already has rows; a reply without the array always goes on to the failure toast.
			if (array != null && jsonArrayStr != null && jsonArrayStr.equals(array.toString()) && count != 0) {
				ProgressDialog.cancel();
				return;
			}
			// A missing array is stored as the text "null", which never equals a real array's
			// text.
			setCurrentJsonArray(String.valueOf(array));
		}
		if(isCity == 0){
			// Taken from the stamp, so a refresh resets the counter to 1 and load more moves it
			// forward.
			page_local = obj.optInt("PAGE");
			if (!isMore) {
				listLocalAnswer.clear();
			}
			if (array != null) { // 组装数据
				for (int i = 0; i < array.length(); i++) {
					JSONObject jb = array.optJSONObject(i);
					if (jb != null) {
						RushAnswer item = new RushAnswer(jb);
						listLocalAnswer.add(item);
					}
				}
				 // 判断是否加载完毕
				int state = (total > listLocalAnswer.size()) ? 1000 : 1;
				loadMoreView.setMore(state, loadMoreView.getCurPageNo());
			} else { // array=null时
				if (!isMore) { // 如果是刷新 提示获取失败
					MethodUtil.showToast(this, getString(R.string.infor_list_return_failed));
				}
				// With no array in the reply, the list is marked fully loaded.
				loadMoreView.setMore(1, 1);
			}
			// getCurrentAdapter returns the adapter of the page just bound, which wraps this same
			// list.
			this.getCurrentAdapter().notifyDataSetChanged();
		}else{
			page_public = obj.optInt("PAGE");
			if (!isMore) {
				listPublicAnswer.clear();
			}
			int size = listPublicAnswer.size();
			if (array != null) { // 组装数据
				for (int i = 0; i < array.length(); i++) {
					JSONObject jb = array.optJSONObject(i);
					if (jb != null) {
						RushAnswer item = new RushAnswer(jb);
						listPublicAnswer.add(item);
					}
				}
				 // 判断是否加载完毕
				int state = (total > listPublicAnswer.size()) ? 1000 : 1;
				loadMoreView.setMore(state, loadMoreView.getCurPageNo());
			} else { // array=null时
				if (!isMore) { // 如果是刷新 提示获取失败
					MethodUtil.showToast(this, getString(R.string.infor_list_return_failed));
				}
				loadMoreView.setMore(1, 1);
			}
			this.getCurrentAdapter().notifyDataSetChanged();
		}
		loadMoreView.updateFootLayout();
		ProgressDialog.cancel();
	}
	//=======================================================================
	/**
	 * 设置加载更多的界面
	 * */
	private void setLoadMoreView(View view, int whichOne) {
		int id = 0;
		switch (whichOne) {
		case 0:
			id = R.id.answer_list_local_loadview;
			break;
		case 1:
			id = R.id.answer_list_public_loadview;
			break;
		}
		// Finds the page's LoadMoreView by the id that instantiateItem assigned, so the pager must
		// already have created that page.
		loadMoreView = (LoadMoreView) view.findViewById(id);
		// The adapter is created once per page view; a recreated page gets a new adapter over the
		// same backing list.
		if (loadMoreView.getListViewOfMoreView().getAdapter() == null) {
			RushAnswerAdapter listAdapter = null;
			switch (whichOne) {
				case 0:
					listAdapter = new RushAnswerAdapter(this, listLocalAnswer, detailAnswerClickListener);
					break;
				case 1:
					listAdapter = new RushAnswerAdapter(this, listPublicAnswer, detailAnswerClickListener);
					break;
			}			
			loadMoreView.getListViewOfMoreView().setAdapter(listAdapter);
		}
		// Re-set on each refresh; load more always uses the isCity that is current when it fires.
		loadMoreView.setRefreshListioner(new loadMoreListener());
	}
	
	//===========================================================
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:// 服务器反馈的数据
				onDataReadyForProcessData(msg.obj);
				break;
			case 20002://请求错误
				onDataReadyForErrorMessage();
				break;
			case 20001://请求失败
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
				// An empty failure text shows no toast.
				String msg = obj.toString();
				if (msg.length() > 0) {
					MethodUtil.showToast(AnswersListActivity.this, msg);
				}
			}
		});
	}
	
	private void onDataReadyForErrorMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialog.cancel();
				MethodUtil.showToast(AnswersListActivity.this, getResources().getString(R.string.request_error));
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including first start, so the selected tab (local at first) is
		// always refreshed.
		get_rush_answer_list(isCity, false);
	}


	private BaseAdapter getCurrentAdapter() {
		ListAdapter listAdapter = loadMoreView.getListViewOfMoreView()
				.getAdapter();
		BaseAdapter adapter = null;
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
		// the wrapper is unwrapped to reach the adapter that notifyDataSetChanged must target.
		if (listAdapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter h = (HeaderViewListAdapter) loadMoreView.getListViewOfMoreView().getAdapter();
			adapter = (BaseAdapter) h.getWrappedAdapter();
		} else {
			adapter = (BaseAdapter) listAdapter;
		}
		return adapter;
	}

	/**
	 * 获取当前的json数据
	 * */
	private String getCurrentJsonArray() {
		String jsonArray = null;
		switch (isCity) {
		case 0:
			jsonArray = localStr;
			break;
		case 1:
			jsonArray = publicStr;
			break;
		}
		return jsonArray;
	}

	/**
	 * 设置json数据
	 * */
	private void setCurrentJsonArray(String jsonStr) {
		switch (isCity) {
		case 0:
			localStr = jsonStr;
			break;
		case 1:
			publicStr = jsonStr;
			break;
		}
	}

	private class loadMoreListener implements LoadMoreView.OnRefreshListioner {
		public void loadMore() {
			get_rush_answer_list(isCity, true);
		}
	}

	//===================================================================
	class MyFollowsPagerAdapter extends PagerAdapter {
		public int getCount() {
			// Exactly two pages: local at 0 and public at 1.
			return 2;
		}
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * 加载视图
		 * */
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(AnswersListActivity.this).inflate(
					R.layout.view_loadmore, null);
			LoadMoreView loadView = (LoadMoreView) view
					.findViewById(R.id.view_loadmoreview);
			// Gives each page's LoadMoreView its own id so setLoadMoreView can find it through the
			// ViewPager.
			loadView.setId(position == 0 ? R.id.answer_list_local_loadview : R.id.answer_list_public_loadview);
			try {
				((ViewPager) container).addView(view, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 将界面从容器中移除
			container.removeView((View) object);
		}
	}
}
