/*
 * Shows answer tasks in four tabbed pages of a ViewPager, with one RushAnswer list, page counter,
 * cached JSON string and LoadMoreView per tab, all chosen by the shared position field. Selecting
 * a page, by swipe or tab click, restyles the tabs and requests page 1 for that tab, and scrolling
 * to load more requests the next page. Network callbacks tag each response with PAGE, MORE and
 * type and post it through MethodUtil.SetMessageToSend to the handler, which on success branches
 * on resType: 0 rebuilds or extends the current list and 1 shows a collection toast. Long-pressing
 * a row in the finished tab marks that row and opens a popup whose button sends the collection
 * request.
 */
package com.solvolia.twooranges.expert.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.adapter.TaskListAdapter;
import com.solvolia.twooranges.expert.bean.RushAnswer;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.QuestionManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题任务列表
 * 
 */
@SuppressLint("HandlerLeak")
public class TaskListActivity extends Activity {

	/**
	 * onCreate calls MethodUtil.autoInjectAllField before initView, and initView dereferences
	 * these annotated fields, so that call must stay first.
	 */
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;

	@InjectViewFunction(idValue = R.id.task_list_top_no_answer_txt)
	private TextView noAnswerQuestionTxt;
	@InjectViewFunction(idValue = R.id.task_list_top_answer_already_txt)
	private TextView alreadyQuestionTxt;
	@InjectViewFunction(idValue = R.id.task_list_top_finish_txt)
	private TextView finishQuestionTxt;
	@InjectViewFunction(idValue = R.id.task_list_top_collection_txt)
	private TextView collectionQuestionTxt;

	@InjectViewFunction(idValue = R.id.task_list_view_viewpager)
	private ViewPager viewPager;

	/**
	 * LoadMoreView of the tab that last got a refresh response, reassigned in setLoadMoreView; it
	 * stays null until the first such response, and getCurrentAdapter and the popup anchor rely on
	 * it.
	 */
	private LoadMoreView loadMoreView;

	/**
	 * Created on the first long press and reused afterwards.
	 */
	private PopupWindow popupWindowForCollection;

	/**
	 * Page counters for tabs 0 to 3, read through getCurrentPage and set from the PAGE of each
	 * accepted response.
	 */
	private int page_noAnswer = 1;
	private int page_already = 1;
	private int page_finish = 1;
	private int page_collection = 1;

	/**
	 * Selected tab, 0 to 3; every getCurrent and setCurrent accessor switches on it, so it must be
	 * updated before any of them runs.
	 */
	private int position = 0;

	/**
	 * Item array text from each tab's last accepted refresh, compared in onDataReadyForGetData so
	 * an identical refresh is not redrawn.
	 */
	private String noAnswerStr = null;
	private String alreadyStr = null;
	private String finishStr = null;
	private String collectionStr = null;

	/**
	 * Success code for the handler; failure and error use the literal codes 20001 and 20002.
	 */
	private final static int GET_RESPONSE_DATA_SUCCESS = 10011;

	/**
	 * Passed to the tab adapters in setLoadMoreView; they are only cleared and appended in place
	 * and never reassigned.
	 */
	private List<RushAnswer> listNoAnswer = new ArrayList<RushAnswer>();
	private List<RushAnswer> listAlready = new ArrayList<RushAnswer>();
	private List<RushAnswer> listFinish = new ArrayList<RushAnswer>();
	private List<RushAnswer> listCollection = new ArrayList<RushAnswer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);

		MethodUtil.autoInjectAllField(this);

		initView();
	}

	private void initView() {
		titleView.setText(R.string.tasks_list_title);
		setViewClickListener();
		initViewPager();
	}

	private void setViewClickListener() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskListActivity.this.finish();
			}
		});

		noAnswerQuestionTxt.setOnClickListener(setViewChangeListener);
		alreadyQuestionTxt.setOnClickListener(setViewChangeListener);
		finishQuestionTxt.setOnClickListener(setViewChangeListener);
		collectionQuestionTxt.setOnClickListener(setViewChangeListener);
	}

	/**
	 * Maps each tab label to page 0 to 3, and an unknown id falls back to page 0; the page change
	 * then goes through onPageSelected.
	 */
	private OnClickListener setViewChangeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int po = 0;
			switch (v.getId()) {
			case R.id.task_list_top_no_answer_txt:
				po = 0;
				break;
			case R.id.task_list_top_answer_already_txt:
				po = 1;
				break;
			case R.id.task_list_top_finish_txt:
				po = 2;
				break;
			case R.id.task_list_top_collection_txt:
				po = 3;
				break;
			}
			// ViewPager fires onPageSelected only when the page actually changes, so tapping the
			// tab already shown does not reload it.
			viewPager.setCurrentItem(po);
		}
	};

	private void initViewPager() {
		viewPager.setAdapter(new MyViewPagerAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// getCount is 4, so the modulo leaves position unchanged and keeps it in 0 to 3.
				TaskListActivity.this.position = position % 4;

				noAnswerQuestionTxt.setTextAppearance(TaskListActivity.this,
						TaskListActivity.this.position == 0 ? R.style.text_style_font17_set_orange
								: R.style.text_style_font17_userinfo_black);
				alreadyQuestionTxt.setTextAppearance(TaskListActivity.this,
						TaskListActivity.this.position == 1 ? R.style.text_style_font17_set_orange
								: R.style.text_style_font17_userinfo_black);
				finishQuestionTxt.setTextAppearance(TaskListActivity.this,
						TaskListActivity.this.position == 2 ? R.style.text_style_font17_set_orange
								: R.style.text_style_font17_userinfo_black);
				// The test is written inverted, but as with the other tabs the orange style goes
				// to the selected tab.
				collectionQuestionTxt
						.setTextAppearance(
								TaskListActivity.this,
								TaskListActivity.this.position != 3 ? R.style.text_style_font17_userinfo_black
										: R.style.text_style_font17_set_orange);

				// A fresh request: with loadMore false the page is 1.
				get_tasks_list(TaskListActivity.this.position, false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Setting page 1 and then 0 makes onPageSelected fire for page 0 at startup. The request
		// for type 1 also goes out, but its response is dropped because its type no longer equals
		// position.
		viewPager.setCurrentItem(1);
		viewPager.setCurrentItem(0);

	}

	/**
	 * Row tags hold the row index as text; a missing or non-numeric tag leaves tag at -1 and the
	 * click is ignored. Tabs 2 and 3 also pass QUESTION_STATE "2" to the detail screen.
	 */
	private OnClickListener detailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = -1;
			try {
				tag = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tag != -1 && tag < getCurrentList().size()) {
				RushAnswer rushAnswer = getCurrentList().get(tag);
				Intent intent = new Intent(TaskListActivity.this,
						QuestionDetailActivity.class);
				intent.putExtra("QUESTION_ID", rushAnswer.id);
				intent.putExtra("PROFESSOR_ID", rushAnswer.professor_id);
				if (TaskListActivity.this.position == 2
						|| TaskListActivity.this.position == 3) {
					intent.putExtra("QUESTION_STATE", "2");
				}
				TaskListActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Only the finished tab's adapter gets this listener, in setLoadMoreView. It returns false, so
	 * the long press is not consumed.
	 */
	private OnLongClickListener longToCollectionClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int tag = -1;
			try {
				tag = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tag != -1) {
				RushAnswer rushAnswer = getCurrentList().get(tag);
				String pid = rushAnswer.id;

				int size = getCurrentList().size();
				// Marks only the pressed row and clears the rest. For example, with tag 2 in a
				// list of four, only index 2 has its long-click flag set.
				for (int i = 0; i < size; i++) {
					rushAnswer = getCurrentList().get(i);
					rushAnswer.setIsLongClick(i == tag);
					getCurrentList().set(i, rushAnswer);
				}
				getCurrentAdapter().notifyDataSetChanged();
				showOrDismissPopWindowForCollection(true, pid, tag);
			}
			return false;
		}
	};

	/**
	 * Tag 0 means collect the answer with the given id; any other tag does nothing.
	 */
	class PopupWindowClick implements OnClickListener {
		public PopupWindowClick(int i, String id) {
			tag = i;
			this.id = id;
		}

		private int tag = -1;
		private String id = null;

		@Override
		public void onClick(View v) {
			if (tag == 0) {
				collection_answer(id);
				popupWindowForCollection.dismiss();
			}
		}

	};

	/**
	 * With isShow false this only creates the popup if it is missing. Each show rebinds the button
	 * to the new id, and a second long press while the popup is open dismisses it.
	 */
	private void showOrDismissPopWindowForCollection(boolean isShow, String id,
			int p) {
		if (popupWindowForCollection == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.popup_collection_view, null);
			// The popup is 60 by 37 dp.
			int width = MethodUtil.dip2px(this, 60);
			int height = MethodUtil.dip2px(this, 37);
			popupWindowForCollection = new PopupWindow(contentView, width,
					height);
			// A background together with focusable lets a touch outside the popup or the back key
			// dismiss it.
			popupWindowForCollection
					.setBackgroundDrawable(new BitmapDrawable());
			popupWindowForCollection.setFocusable(true);
			// Closing the popup by any route clears every row's long-click flag in the current tab
			// and redraws it.
			popupWindowForCollection.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					int size = getCurrentList().size();
					for (int i = 0; i < size; i++) {
						RushAnswer rushAnswer = getCurrentList().get(i);
						rushAnswer.setIsLongClick(false);
						getCurrentList().set(i, rushAnswer);
					}
					getCurrentAdapter().notifyDataSetChanged();
				}
			});
		}
		if (isShow) {
			TextView pop_collection = (TextView) popupWindowForCollection
					.getContentView().findViewById(R.id.popup_collection_txt);
			pop_collection.setOnClickListener(new PopupWindowClick(0, id));
			if (popupWindowForCollection.isShowing()) {
				popupWindowForCollection.dismiss();
			} else {
				// List row p anchors to the row before it, or to itself at the top of a scrolled
				// list; the list's children are its visible rows only. Row 0 anchors to the
				// LoadMoreView itself, with a smaller upward offset.
				ListView listView = loadMoreView.getListViewOfMoreView();
				// For example, with p 5 and first visible row 3, c is max(4 - 3, 0) = 1, the
				// second visible child, which is row 4.
				int c = Math.max((p == 0 ? p : p - 1) - listView.getFirstVisiblePosition(), 0);
				View v = p == 0 ? loadMoreView : listView.getChildAt(c);
				// The popup is shifted 200 dp right and 10 or 28 dp up from the anchor's bottom
				// edge.
				popupWindowForCollection.showAsDropDown(v,
						MethodUtil.dip2px(this, 200),
						p == 0 ? -MethodUtil.dip2px(this, 10)
								: -MethodUtil.dip2px(this, 28));
			}
		}
	}

	/**
	 * The page comes from the current tab's counter. For example, a counter of 2 gives page 3 when
	 * loading more and page 1 otherwise. PAGE, MORE and type are put into the response so the
	 * handler can drop stale data and know whether to append.
	 */
	private void get_tasks_list(final int type, final boolean loadMore) {
		int pa = getCurrentPage();
		final int p = loadMore ? pa + 1 : 1;
		new QuestionManager().getTaskList(type, p,
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject response) {
						try {
							// A failed put is only logged, and the message is still sent.
							response.put("PAGE", p);
							response.put("MORE", loadMore);
							response.put("type", type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MethodUtil.SetMessageToSend(TaskListActivity.this,
								"item", "", response, handler, 0,
								GET_RESPONSE_DATA_SUCCESS);
					}

					@Override
					public void handleError(int error) {
						// A network error shows the request_error toast through the handler.
						handler.sendEmptyMessage(20002);
					}

				}, this, false);
	}

	/**
	 * On success only a toast is shown, and no list is reloaded.
	 */
	private void collection_answer(String answer_id) {
		CLog.warn("", "answer_id " + answer_id);
		new QuestionManager().taskCollection(answer_id,
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject response) {
						MethodUtil.SetMessageToSend(TaskListActivity.this,
								"errno", 0, response, handler, 1,
								GET_RESPONSE_DATA_SUCCESS);

					}

					@Override
					public void handleError(int error) {
						handler.sendEmptyMessage(20002);
					}

				}, this);
	}

	/**
	 * Created during activity construction on the main thread, so messages are handled there. The
	 * runOnUiThread calls below therefore run at once.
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
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A missing resType reads as 0 and is treated as list data, and any value other than 0 or 1 is
	 * ignored.
	 */
	private void onDataReadyForProcessData(Object obj) {
		final JSONObject jsonObject = (JSONObject) obj;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int type = jsonObject.optInt("resType");
				switch (type) {
				case 0:
					onDataReadyForGetData(jsonObject);
					break;
				case 1:
					onDataReadyForCollectTask();
					break;
				}
			}
		});
	}

	private void onDataReadyForGetData(JSONObject jsonObject) {
		int type = jsonObject.optInt("type", 0);
		// Drops responses for a tab the user has left, such as the startup request for type 1 once
		// page 0 is selected.
		if (type == position) {
			JSONArray jsonArray = jsonObject.optJSONArray("item");
			boolean isMore = jsonObject != null ? jsonObject.optBoolean("MORE",
					false) : false;

			// A refresh binds the current tab's LoadMoreView and returns early when the item text
			// matches the cached text and the list is not empty. For example, the duplicate
			// request from onResume at startup is skipped this way. Load-more responses reuse
			// whatever view the last refresh bound.
			if (!isMore) {
				setLoadMoreView(viewPager);
				String array = getCurrentJsonArray();
				if (array == null
						|| !array.equals(jsonArray.toString())
						|| loadMoreView.getListViewOfMoreView().getCount() == 0) {
					setCurrentJsonArray(jsonArray.toString());
				} else
					return;
			}

			setCurrentPage(jsonObject.optInt("PAGE"));

			if (!isMore)
				getCurrentList().clear();

			int listOldSize = getCurrentList().size();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject o = jsonArray.optJSONObject(i);
					if (o != null) {
						RushAnswer rushAnswer = new RushAnswer(o);
						getCurrentList().add(rushAnswer);
					}
				}
				// count becomes 1000 only when the list holds more than 5 rows and this batch had
				// more than 5 items, so a batch of 10 gives 1000 and a batch of 3 gives 1. A
				// load-more that adds nothing to a non-empty list keeps count at 1 without
				// redrawing.
				int count = 1;
				if (!isMore || getCurrentList().size() > listOldSize
						|| loadMoreView.getListViewOfMoreView().getCount() == 0) {
					count = getCurrentList().size() > 5
							&& jsonArray.length() > 5 ? 1000 : 1;
					getCurrentAdapter().notifyDataSetChanged();
				}
				loadMoreView.setMore(count, loadMoreView.getCurPageNo());
				loadMoreView.updateFootLayout();
			}
		}

		ProgressDialog.cancel();
	}

	private void onDataReadyForCollectTask() {
		MethodUtil.showToast(this,
				getString(R.string.tasks_list_collection_success));
	}

	/**
	 * Finds the tab's LoadMoreView by the id that instantiateItem gave it. An adapter is attached
	 * only when the list view has none, such as a page that was just recreated. The refresh
	 * listener is attached again on every call.
	 */
	private void setLoadMoreView(View view) {
		int id = 0;
		switch (position) {
		case 0:
			id = R.id.task_list_no_loadview;
			break;
		case 1:
			id = R.id.task_list_already_loadview;
			break;
		case 2:
			id = R.id.task_list_finish_loadview;
			break;
		case 3:
			id = R.id.task_list_collection_loadview;
			break;
		}
		loadMoreView = (LoadMoreView) view.findViewById(id);
		if (loadMoreView.getListViewOfMoreView().getAdapter() == null) {
			TaskListAdapter adapter = null;
			switch (position) {
			case 0:
				adapter = new TaskListAdapter(this, 0, listNoAnswer, null,
						detailClickListener);
				break;
			case 1:
				adapter = new TaskListAdapter(this, 1, listAlready, null,
						detailClickListener);
				break;
			case 2:
				adapter = new TaskListAdapter(this, 2, listFinish,
						longToCollectionClickListener, detailClickListener);
				break;
			case 3:
				adapter = new TaskListAdapter(this, 3, listCollection, null,
						detailClickListener);
				break;
			}
			loadMoreView.getListViewOfMoreView().setAdapter(adapter);
		}
		loadMoreView.setRefreshListioner(new loadMoreListener());
	}

	/**
	 * Reads position when loading starts, so more rows are always requested for the tab currently
	 * shown.
	 */
	private class loadMoreListener implements
			LoadMoreView.OnRefreshListioner {
		@Override
		public void loadMore() {
			get_tasks_list(position, true);
		}
	}

	private void onDataReadyForFailedMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.cancel();
				// An empty failure text shows no toast.
				String s = obj.toString();
				if (s.length() > 0)
					MethodUtil.showToast(TaskListActivity.this, s);
			}
		});
	}

	private void onDataReadyForErrorMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.cancel();
				MethodUtil.showToast(TaskListActivity.this, getResources()
						.getString(R.string.request_error));
			}
		});
	}

	/**
	 * Each page inflates view_loadmore and renames its LoadMoreView to a per-tab id so
	 * setLoadMoreView can find it from the pager.
	 */
	class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(TaskListActivity.this).inflate(
					R.layout.view_loadmore, null);
			LoadMoreView loadMoreView = (LoadMoreView) view
					.findViewById(R.id.view_loadmoreview);
			switch (position % 4) {
			case 0:
				loadMoreView.setId(R.id.task_list_no_loadview);
				break;
			case 1:
				loadMoreView.setId(R.id.task_list_already_loadview);
				break;
			case 2:
				loadMoreView.setId(R.id.task_list_finish_loadview);
				break;
			case 3:
				loadMoreView.setId(R.id.task_list_collection_loadview);
				break;
			}
			try {
				((ViewPager) container).addView(view, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A removed page is inflated again later with a fresh list view, so it needs
			// setLoadMoreView to attach a new adapter.
			container.removeView((View) object);
		}
	}

	/**
	 * Any position outside 0 to 3 gives page 0, and the other accessors give null.
	 */
	private int getCurrentPage() {
		int p = 0;
		switch (position) {
		case 0:
			p = page_noAnswer;
			break;
		case 1:
			p = page_already;
			break;
		case 2:
			p = page_finish;
			break;
		case 3:
			p = page_collection;
			break;
		}
		return p;
	}

	private void setCurrentPage(int page) {
		switch (position) {
		case 0:
			page_noAnswer = page;
			break;
		case 1:
			page_already = page;
			break;
		case 2:
			page_finish = page;
			break;
		case 3:
			page_collection = page;
			break;
		}
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
	 * that wrapper is unwrapped to reach the TaskListAdapter that notifyDataSetChanged must reach.
	 */
	private BaseAdapter getCurrentAdapter() {
		ListAdapter listAdapter = loadMoreView.getListViewOfMoreView()
				.getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) loadMoreView
					.getListViewOfMoreView().getAdapter();
			listAdapter = (BaseAdapter) adapter.getWrappedAdapter();
		}
		return (BaseAdapter) listAdapter;
	}

	private List<RushAnswer> getCurrentList() {
		List<RushAnswer> list = null;
		switch (position) {
		case 0:
			list = listNoAnswer;
			break;
		case 1:
			list = listAlready;
			break;
		case 2:
			list = listFinish;
			break;
		case 3:
			list = listCollection;
			break;
		}
		return list;
	}

	private String getCurrentJsonArray() {
		String jsonArray = null;
		switch (position) {
		case 0:
			jsonArray = noAnswerStr;
			break;
		case 1:
			jsonArray = alreadyStr;
			break;
		case 2:
			jsonArray = finishStr;
			break;
		case 3:
			jsonArray = collectionStr;
			break;
		}
		return jsonArray;
	}

	private void setCurrentJsonArray(String jsonArrayStr) {
		switch (position) {
		case 0:
			noAnswerStr = jsonArrayStr;
			break;
		case 1:
			alreadyStr = jsonArrayStr;
			break;
		case 2:
			finishStr = jsonArrayStr;
			break;
		case 3:
			collectionStr = jsonArrayStr;
			break;
		}
	}

	/**
	 * Refreshes the current tab on each return to this screen. viewPager is set by injection in
	 * onCreate, so the null check guards only the case where injection left it unset.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (viewPager != null) {
			get_tasks_list(position, false);
		}
	}
}
