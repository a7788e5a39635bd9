/*
 * Fills a list of help rows, each showing one question and its answer. Rows are reused through a
 * ViewHolder kept in the row's tag, as in the announcement list. The rows have no click handling,
 * and an entry's type is not shown.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Help;

import java.util.List;

/**
 * 帮助列表：每行一个问题及其解答
 */
public class HelpAdapter extends BaseAdapter {

	private List<Help> list;
	private LayoutInflater layoutInflater;

	public HelpAdapter(Activity activity, List<Help> list) {
		layoutInflater = activity.getLayoutInflater();
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no row to reuse, the layout is inflated and its question and answer views are
		// cached in a new holder. A reused row gets its holder back from its tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.adapter_help, null);
			viewHolder = new ViewHolder();
			viewHolder.questionTextView = (TextView) view
					.findViewById(R.id.adapter_help_question_txt);
			viewHolder.answerTextView = (TextView) view
					.findViewById(R.id.adapter_help_answer_txt);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The list is the caller's own object, so getCount and this lookup both see its current
		// contents.
		Help help = list.get(position);
		viewHolder.questionTextView.setText(help.question);
		viewHolder.answerTextView.setText(help.answer);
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
		private TextView questionTextView;
		private TextView answerTextView;
	}
	/**
	 * A null observer is ignored, not passed to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
