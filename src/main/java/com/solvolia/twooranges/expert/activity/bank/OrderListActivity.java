/*
 * Lists the member's amount-change records page by page and opens a detail screen for a tapped
 * row. getBankListData asks SetManager for one page and adds the page number and an append flag to
 * the JSON reply before it is posted to the handler. The handler dispatches the reply to
 * onDataReadyForGetOrderData, which clears or extends orderList, records the page and updates the
 * LoadMoreView footer before it refreshes the adapter. orderList is shared with the adapter, so it
 * is changed in place and never replaced.
 */
package com.solvolia.twooranges.expert.activity.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.adapter.OrderListAdapter;
import com.solvolia.twooranges.expert.bean.Order;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.SetManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 金额变动列表
 */
@SuppressLint("HandlerLeak")
public class OrderListActivity extends Activity {

	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;

	@InjectViewFunction(idValue = R.id.order_list_view_list)
	private ListView listView;
	@InjectViewFunction(idValue = R.id.order_list_loadmoreview)
	private LoadMoreView moreView;
	
	private OrderListAdapter adapter;
	/**
	 * The adapter keeps this same list instance, so every change must be made in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	/**
	 * Last page number loaded, starting at 0; a load-more request asks for page + 1.
	 */
	private int page = 0;

	private static final int GET_RESPONSE_SUCCESS = 10011;
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every result, whether success or failure, first dismisses the progress dialog.
			ProgressDialog.cancel();
			switch (msg.what) {
			case GET_RESPONSE_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case 20001:
				onDataReadyForErrorMessage(msg.obj);
				break;
			case 20002:
				// The footer offers the same page again.
				moreView.updateFootLayout();
				MethodUtil.showToast(OrderListActivity.this,
						getResources().getString(R.string.request_error));
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	//查看详情点击事件
	private OnClickListener detailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row carries its position as the view tag; a missing or non-numeric tag leaves
			// -1, and the tap then does nothing.
			int position = -1;
			try {
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (position != -1) {
				Order order = orderList.get(position);
				
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				intent.putExtra("ORDER", order);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		MethodUtil.autoInjectAllField(this);
		initView();
	}

	private void initView() {
		titleView.setText(R.string.mybackcard_amountchange_title);

		moreView.setRefreshListioner(new loadMoreListener());
		
		initAdapterAndListView();
		setViewClicklistener();
		
		getBankListData(false);
	}

	
	private void initAdapterAndListView() {
		adapter = new OrderListAdapter(this, orderList, detailClickListener);
		listView.setAdapter(adapter);
	}

	//点击事件
	private void setViewClicklistener() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
	}

	
	/**
	 * 获取所有列表数据
	 * */
	private void getBankListData(final boolean more) {
		// A fresh load always restarts at page 0, while a load-more asks for the next page; for
		// example, after page 2 has loaded, a load-more requests page 3.
		double pa = page;
		if (more) {
			pa = page + 1;
		} else {
			pa = 0;
		}
		final int p = (int) pa;
		new SetManager().get_bank_records(p,
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject jo) {
						// 处理数据
						try {
							// The page and the append flag travel inside the reply, so the handler
							// can tell which request it is answering.
							jo.put("PAGE", p);
							jo.put("MORE", more);
						} catch (Exception e) {
						}
						MethodUtil.SetMessageToSend(OrderListActivity.this, "list", "", jo,
								handler, 0, GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int statusCode) {
						// A failure goes to message 20002, which resets the footer and shows the
						// generic request error.
						handler.sendEmptyMessage(20002);
					}
				}, this);
	}
	
	/**
	 * 处理返回的有效数据
	 */
	private void onDataReadyForProcessData(final Object obj) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int responseType = ((JSONObject) obj).optInt("resType");
				switch (responseType) {
				case 0:
					onDataReadyForGetOrderData(obj);
					break;

				}
			}
		});
	}
	
	private void onDataReadyForGetOrderData(Object obj) {
		JSONObject jo = null;
		JSONArray list_arr = null;
		try {
			jo = (JSONObject) obj;
			String list_str = jo.optString("list");
			if (list_str != null) {
				list_arr = new JSONArray(list_str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean more = false;
		if (jo != null) {
			// MORE false marks a fresh load, so the rows already shown are cleared below before
			// the new ones are added.
			more = jo.optBoolean("MORE", false);
		}
		int page_num = jo.optInt("page_num");
		int page = jo.optInt("PAGE");
		// The field keeps the page that was requested, while the local copy is raised by one for
		// the comparison below.
		this.page = jo.optInt("PAGE");
		page++;
		if (!more) {
			orderList.clear();
		}
		if (null != list_arr && list_arr.length() > 0) {
			for (int i = 0; i < list_arr.length(); i++) {
				JSONObject item_jo = list_arr.optJSONObject(i);
				if (item_jo != null) {
					Order order = new Order(item_jo);
					orderList.add(order);
				}
			}
			// Another page is offered when the server's page_num exceeds the local value.
			// Requesting page 0 of 3 gives a local value of 1, and since 3 > 1 the footer allows
			// more; requesting page 2 gives 3, and loading stops.
			moreView.setMore(page_num > page? 100000 : 1, moreView
					.getCurPageNo());
		} else {
			// An empty reply marks the list as complete.
			moreView.setMore(1, 1);
		}
		moreView.updateFootLayout();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 展示错误信息
	 */
	private void onDataReadyForErrorMessage(final Object obj) {
		
		runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
				moreView.loadMoreComplete();
				// An empty error text falls back to the "no amount change" string.
				String result = obj.toString();
				MethodUtil.showToast(OrderListActivity.this, 
						result.length() > 0 ? result : getString(R.string.mybackcard_amountchange_no));
			}
		});
	}

	// 加载更多监听
	private class loadMoreListener implements LoadMoreView.OnRefreshListioner {
		@Override
		public void loadMore() {
			// Triggered by the footer's load-more request; the next page is appended to the
			// current list.
			getBankListData(true);
		}
	}
}
