/*
 * Fills a list of announcement rows with each item's title, content and date. Each row's child
 * views are looked up once and kept in a ViewHolder stored in the row's tag, so a reused row skips
 * those lookups. Clicks on a row's outer layout all go to one listener supplied by the caller,
 * which tells rows apart by the position stored on that layout.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Announcement;

import java.util.List;

/**
 * 醫訊息列表
 */
public class AnnouncementAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so each call to getCount and getView reads the caller's
	 * current contents.
	 */
	private List<Announcement> list;
	private LayoutInflater layoutInflater;
	/**
	 * A single listener shared by every row, set again on each bind.
	 */
	private View.OnClickListener announcementClickListener;

	public AnnouncementAdapter(Activity activity, List<Announcement> list,
			View.OnClickListener announcementListener) {
		layoutInflater = activity.getLayoutInflater();
		this.list = list;
		this.announcementClickListener = announcementListener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null view means there is no row to reuse. The layout is inflated and its four views
		// are found once, then cached in the holder that is kept as the row's tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.adapter_announcement, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) view
					.findViewById(R.id.adapter_announcement_title_txt);
			viewHolder.contentTextView = (TextView) view
					.findViewById(R.id.adapter_announcement_content_txt);
			viewHolder.timeTextView = (TextView) view
					.findViewById(R.id.adapter_announcement_time_txt);
			viewHolder.layout = (LinearLayout) view
					.findViewById(R.id.adapter_announcement_out_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The position is taken as lying within 0 to getCount() - 1, so it indexes the same list
		// that getCount measures.
		Announcement announcement = list.get(position);
		viewHolder.titleTextView.setText(announcement.title);
		// The layout cuts the content to a short summary; the detail screen shows it in full.
		viewHolder.contentTextView.setText(announcement.content);
		viewHolder.timeTextView.setText(announcement.create_date);
		// The row position is stored on the clickable layout for the list's shared listener,
		// rewritten on every bind because recycled views carry their previous row's tag.
		viewHolder.layout.setTag(position);
		viewHolder.layout.setOnClickListener(announcementClickListener);
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		private TextView titleTextView;
		private TextView contentTextView;
		private TextView timeTextView;
		private LinearLayout layout;
	}
	/**
	 * A null observer is skipped and never reaches the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
