/*
 * Binds PushMessage records to message rows, each showing a summary text, the sender's nickname
 * and the creation date as given. Rows are recycled through a ViewHolder kept in the view's tag.
 * Every row's outer layout shares one click listener supplied by the caller, which can tell rows
 * apart by the position stored as that layout's tag.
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
import com.solvolia.twooranges.expert.bean.PushMessage;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.util.List;

/**
 * 消息列表
 */
public class MsgAdapter extends BaseAdapter {

	private List<PushMessage> list;
	private LayoutInflater layoutInflater;
	private View.OnClickListener questionDetailClickListener;

	public MsgAdapter(Activity activity, List<PushMessage> list,
			View.OnClickListener questionDetailListener) {
		layoutInflater = activity.getLayoutInflater();
		this.list = list;
		this.questionDetailClickListener = questionDetailListener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.adapter_msg, null);
			viewHolder = new ViewHolder();

			TextView content = (TextView) view
					.findViewById(R.id.adapter_msg_content_txt);
			TextView type = (TextView) view
					.findViewById(R.id.adapter_msg_type_txt);
			TextView time = (TextView) view
					.findViewById(R.id.adapter_msg_time_txt);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.adapter_msg_out_layout);

			viewHolder.contentTextView = content;
			viewHolder.typeTextView = type;
			viewHolder.timeTextView = time;
			viewHolder.layout = layout;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		PushMessage pushMessage = list.get(position);

		// The summary falls back in two steps. A non-empty img_url replaces the content with the
		// picture label, and if the result is still empty the voice label is used. For example,
		// content "hi" with an image shows the picture label, while empty content with no image
		// shows the voice label.
		String strContent = pushMessage.content;
		if (!MethodUtil.isStringEmpty(pushMessage.img_url)) {
			strContent = view.getResources()
					.getString(R.string.answers_list_picture);
		}
		if (MethodUtil.isStringEmpty(strContent)) {
			strContent = view.getResources().getString(
					R.string.answers_list_voice);
		}
		viewHolder.contentTextView.setText(strContent);
		viewHolder.timeTextView.setText(pushMessage.create_date);
		viewHolder.typeTextView.setText(pushMessage.nickname);
		// Reset on each bind because a recycled layout still carries the previous row's position.
		viewHolder.layout.setTag(position);
		viewHolder.layout.setOnClickListener(questionDetailClickListener);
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
		private TextView contentTextView;
		private TextView typeTextView;
		private TextView timeTextView;
		private LinearLayout layout;
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped rather than passed to the base class, which rejects them.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
