/*
 * Wraps a ListView given as the first child and adds a "load more" footer to it, plus page-count
 * bookkeeping for that footer. Callers set the page sizes, then pass the total record count and
 * current page through setMore, and call updateFootLayout, which shows the footer only while
 * isHasNextPage holds. When the list goes idle at its bottom, or the footer is tapped, onLoadMore
 * switches the footer to a loading state and OnRefreshListioner.loadMore asks the caller for data.
 * loadMoreComplete hides the footer again. footer_layout stays attached to the list as its footer,
 * and foot is added to it or removed from it.
 */
package com.solvolia.twooranges.expert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.CLog;

public class LoadMoreView extends FrameLayout {

	private LinearLayout footer_layout;

	private LinearLayout foot;
	

	private TextView more;

	/**
	 * Set by onScroll when the last item is visible, and reset only when an idle scroll state
	 * starts a load.
	 */
	private boolean isEnd = false;
	
	private ListView listView;

	private OnRefreshListioner mRefreshListioner;

	private ProgressBar mProgressBar;

	private static final String TAG = "LoadMoreView";

	private int totalNum;// 总记录数

	private int pageSize = 10;// 当前页大小

	private int curPageNo = 1;// 当前页码

	private int firstPageSize = 0;// 首页大小，默认首页大小与每页大小一致，等同于0

	private int totalPages; // 总页数

	public static interface OnRefreshListioner {
		public void loadMore();
	}

	public LoadMoreView(Context context) {
		super(context);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both layouts are inflated without a parent: footer_layout is later attached as the list
		// footer, and updateFootLayout places foot inside it.
		footer_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_view, null);
		foot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_bom_view, null);
		more = (TextView) foot.findViewById(R.id.refresh_bom_txt);
		mProgressBar = (ProgressBar) foot.findViewById(R.id.refbar);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initFootView();
	}

	/**
	 * The null check makes this run only once. The first child must be a ListView, or the cast
	 * fails.
	 */
	void initFootView() {
		if (listView == null) {
			listView = (ListView) getChildAt(0);// <ListView>
			listView.addFooterView(footer_layout);

			listView.setFooterDividersEnabled(false);
			listView.setHeaderDividersEnabled(false);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (isEnd && isHasNextPage()) {
								CLog.info(TAG, "loadMore!!");
								isEnd = false;
								
								// This check comes before onLoadMore, which sets this same loading
								// text, so the caller is not asked again while the footer already
								// shows a load as running.
								if (more != null && !more.getText().toString().equals(getContext().getResources().getString(R.string.load_more_doing_update))) {
									if (mRefreshListioner != null) {
										mRefreshListioner.loadMore();
									}
								}

								onLoadMore();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// 已滚动到列表底部
					if (totalItemCount - visibleItemCount == firstVisibleItem && totalItemCount > 0 && firstVisibleItem >= 0) {
						// Example: 15 items counting the footer, 5 visible and first visible index
						// 10 give 15 - 5 == 10, so the end is flagged.
						isEnd = true;
					}
				}
			
				
			});

			// A tap on the footer loads without the loading-text check that the scroll path uses.
			foot.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLoadMore();
					if (mRefreshListioner != null) {
						mRefreshListioner.loadMore();
					}
				}
			});
		}
	}
	
	public ListView getListViewOfMoreView(){
			return listView;
	}
	

	public void updateFootLayout() {
		if (isHasNextPage()) {
			listView.setFooterDividersEnabled(true);
			more.setText(R.string.load_more_more);
			foot.setEnabled(true);
			// foot can have only one parent, so it is added only while footer_layout has no child.
			if (footer_layout.getChildCount() <= 0) {
				footer_layout.addView(foot);
			}
			foot.setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
		} else {
			foot.setEnabled(false);
			if (footer_layout.getChildCount() > 0) {
				footer_layout.removeView(foot);
			}
			foot.setVisibility(GONE);
		}

	}

	/**
	 * Shows the loading state only. Callers of this method invoke the refresh listener themselves.
	 */
	public void onLoadMore() {
		foot.setEnabled(false);
		foot.setVisibility(VISIBLE);
		mProgressBar.setVisibility(VISIBLE);
		more.setText(R.string.load_more_doing_update);
	}

	public void loadMoreComplete() {
		foot.setEnabled(false);
		if (footer_layout.getChildCount() > 0) {
			footer_layout.removeView(foot);
		}
		foot.setVisibility(GONE);
	}

	public void setRefreshListioner(OnRefreshListioner l) {
		this.mRefreshListioner = l;
	}

	/**
	 * 更新当前页码、总记录数
	 * 
	 * @param totalNumber
	 * @param pageNo
	 */
	public void setMore(int totalNumber, int pageNo) {
		// The total is set first, so setCurPageNo clamps against the newly computed totalPages.
		setTotalNum(totalNumber);// 总记录数
		setCurPageNo(pageNo);// 当前页码
	}

	/**
	 * 是否存在下一页
	 * 
	 * @return
	 */
	public boolean isHasNextPage() {
		// True exactly when curPageNo < totalPages, because getNextPage returns curPageNo
		// otherwise.
		return getNextPage() > getCurPageNo();
	}

	/**
	 * 获取总页数
	 * 
	 * @return
	 */
	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * 获取当前页码
	 * 
	 * @return
	 */
	public int getCurPageNo() {
		return curPageNo;
	}

	/**
	 * 设置总记录数并计算总页数
	 * 
	 * @param totalNumber
	 */
	private void setTotalNum(int totalNumber) {
		// totalPages is recomputed only here, so setPageSize and setFirstPageSize take effect only
		// if they are called before setMore. A pageSize of zero makes the division throw
		// ArithmeticException.
		totalNum = totalNumber;
		if (firstPageSize == 0) {
			// Example: 25 records with page size 10 give 25 / 10 = 2 with remainder 5, so 3 pages.
			// 0 records give 0 pages.
			totalPages = totalNum / pageSize;
			int pagess = totalNum % pageSize;
			if (pagess > 0) {
				totalPages++;
			}
		} else { // 首页大小不等于每页大小
			if (totalNum > firstPageSize) {
				// Example: first page 5, page size 10 and 27 records give (22 / 10) + 1 = 3, and
				// remainder 2 adds one, so 4 pages. 3 records stay at 1 page.
				totalPages = ((totalNum - firstPageSize) / pageSize) + 1;
				int pagess = (totalNum - firstPageSize) % pageSize;
				if (pagess > 0) {
					totalPages++;
				}
			} else {
				totalPages = 1;
			}
		}
	}

	/**
	 * 设置当前页码
	 * 
	 * @param pageNo
	 */
	public void setCurPageNo(int pageNo) {
		// Non-positive page numbers are ignored and larger ones are capped at totalPages. With 0
		// pages, a request for page 1 leaves curPageNo at 0.
		if (pageNo > 0) {
			if (pageNo > totalPages) {
				curPageNo = totalPages;
			} else {
				curPageNo = pageNo;
			}
		}
	}

	/**
	 * 设置页大小
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalNum() {
		return totalNum;
	}

	/**
	 * 获取下一页页码
	 * 
	 * @return
	 */
	public int getNextPage() {
		if (curPageNo < totalPages) {
			return curPageNo + 1;
		} else {
			return curPageNo;
		}
	}

	/**
	 * 请求延后一页
	 */
	public int getAlreadyNextPage() {
		// Unlike getNextPage, this advances curPageNo, stopping at totalPages.
		if (curPageNo < totalPages) {
			curPageNo = curPageNo + 1;
		}
		return curPageNo;
	}

	/**
	 * 设置首页大小
	 * 
	 * @param firstSize
	 */
	public void setFirstPageSize(int firstSize) {
		this.firstPageSize = firstSize;
	}

}
