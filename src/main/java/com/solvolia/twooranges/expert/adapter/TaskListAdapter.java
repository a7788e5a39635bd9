/*
 * Binds RushAnswer records to task rows in the same way as the answer list: one inflation per new
 * row, child views cached in a ViewHolder tag, and avatar reloads skipped when the cached URL
 * matches. The position is stored on the row layout for both of the caller's listeners. The
 * constructor's type value picks the row variant: it decides what the comment view shows and which
 * style it uses, and whether the comment view, the time and the "to me" marker are visible. Each
 * record's isLongClick flag switches the row background between a grey resource and none.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.RushAnswer;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskListAdapter extends BaseAdapter{
	
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	private List<RushAnswer> list;
	private OnClickListener detailClickListener;
	private OnLongClickListener longPressClickListener;
	private int type;
	/**
	 * type is fixed for the adapter's life and applies to every row; the application must be a
	 * TwoOrangesExpertApplication for the cast to succeed.
	 */
	public TaskListAdapter(Activity act,int type, List<RushAnswer> l,OnLongClickListener longPressClickListener,OnClickListener detailClickListener) {
		this.type=type;
		imageLoader=((TwoOrangesExpertApplication) act.getApplication()).getImageLoader();
		layoutInflater=act.getLayoutInflater();
		list=l;
		this.longPressClickListener=longPressClickListener;
		this.detailClickListener=detailClickListener;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		if (convertView==null) {
			view = layoutInflater.inflate(R.layout.adapter_task_list, null);
			viewHolder=new ViewHolder();
			viewHolder.titleTxtView=(TextView)view.findViewById(R.id.adapter_task_list_title);
			viewHolder.imageView=(ImageView)view.findViewById(R.id.adapter_task_list_head_img);
			viewHolder.timeTxt=(TextView)view.findViewById(R.id.adapter_task_list_time);
			viewHolder.desTxtView=(TextView)view.findViewById(R.id.adapter_task_list_des);
			viewHolder.toMeTxtView=(TextView)view.findViewById(R.id.adapter_task_list_to_me_question);
			viewHolder.isCommentTxtView=(TextView)view.findViewById(R.id.adapter_task_list_comment);
			viewHolder.linLayout=(LinearLayout)view.findViewById(R.id.adapter_task_list_info_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder)view.getTag();
		}
		
		RushAnswer rushAnswer=list.get(position);
		if (viewHolder.imageView.getTag()!=null) {
			String tag=viewHolder.imageView.getTag().toString();
			if (!tag.equals(rushAnswer.avatar)) {
				imageLoader.displayImage(rushAnswer.avatar, viewHolder.imageView, MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
			}
		} else {
			imageLoader.displayImage(rushAnswer.avatar, viewHolder.imageView, MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
		}
		
		viewHolder.imageView.setTag(rushAnswer.avatar);
		
		String sex;
		Resources resources =view.getResources();
		
		// Only "0" gives the male label; any other value gives the female label, and a null
		// child_sex throws NullPointerException.
		if (rushAnswer.child_sex.equals("0")) {
			sex=resources.getString(R.string.answers_list_male);
		} else {
			sex=resources.getString(R.string.answers_list_female);
		}
		viewHolder.desTxtView.setText("("+rushAnswer.child_name+"\t\t"+MethodUtil.getGradeNameByNo(rushAnswer.child_grade)+"\t\t"+sex+")");
		viewHolder.timeTxt.setText(rushAnswer.create_date);
		String contentStr=rushAnswer.content;
		// When both URLs are non-empty, the picture label wins over the voice label.
		if (!MethodUtil.isStringEmpty(rushAnswer.img_url)) {
			contentStr=resources.getString(R.string.answers_list_picture);
		} else if (!MethodUtil.isStringEmpty(rushAnswer.video_url)) {
			contentStr=resources.getString(R.string.answers_list_voice);
		}
		viewHolder.titleTxtView.setText(contentStr);
		// Example: type 2 shows the comment status and the time; type 3 shows the time but hides
		// the comment view and the "to me" marker; type 1 puts create_date in the comment view and
		// hides the time view.
		if (type>1) {
			int isCommentInt=-1;
			try {
				// "1" gives 1 and the already-commented text; "0" stays at 0, while "" or null
				// throw NumberFormatException, leave -1, and both show the not-commented text.
				isCommentInt=Integer.parseInt(rushAnswer.is_comment);
			} catch (Exception e) {
				// not a number: shown as not commented
			}
			viewHolder.isCommentTxtView.setText(isCommentInt>0?R.string.tasks_list_comment_already:R.string.tasks_list_comment_no);
		} else {
			viewHolder.isCommentTxtView.setText(rushAnswer.create_date);
		}
		
		// Visibility and style are set on every bind, because a recycled view would otherwise keep
		// the previous row's settings.
		viewHolder.isCommentTxtView.setVisibility(type<3?View.VISIBLE:View.GONE);
		viewHolder.isCommentTxtView.setTextAppearance(view.getContext(),type>1?R.style.text_style_font14_finddoc_blue:R.style.text_style_font14_login_forget_black);
		viewHolder.timeTxt.setVisibility(type>1?View.VISIBLE:View.GONE);
		// The marker needs the item's type to be exactly "pay" and the list type to be below 3; a
		// null item type throws NullPointerException.
		viewHolder.toMeTxtView.setVisibility(rushAnswer.type.equals("pay")&&type<3?View.VISIBLE:View.GONE);
		// Resource 0 removes the background, so a recycled row that was grey goes back to none
		// when the flag is cleared.
		viewHolder.linLayout.setBackgroundResource(rushAnswer.isLongClick?R.color.color_reg_code_not_resend_out_grey:0);
		// Both the click and the long-click listener read this same position tag to find the item.
		viewHolder.linLayout.setTag(position);
		viewHolder.linLayout.setOnClickListener(detailClickListener);
		viewHolder.linLayout.setOnLongClickListener(longPressClickListener);
		
		return view;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	  // Null observers are dropped here so the base class never receives null.
	  if (observer != null) {
		    super.unregisterDataSetObserver(observer);
		  }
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
		private TextView titleTxtView;
		private TextView desTxtView;
		private TextView timeTxt;
		private TextView toMeTxtView;
		private TextView isCommentTxtView;
		private LinearLayout linLayout;
		private ImageView imageView;
	  }
	
}
