/*
 * Binds a list of RushAnswer records to list rows. The row layout is inflated only for new rows,
 * and its child views are cached in a ViewHolder kept as the row's tag, so recycled rows skip the
 * lookups. Each bind loads the avatar through the application's shared ImageLoader, builds a child
 * summary line, and shows the creation date and a content line. It also tags the clickable layout
 * with its position for the caller's listener. The list is stored, not copied, so changes made to
 * it by the caller appear once the adapter is notified.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.RushAnswer;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RushAnswerAdapter extends BaseAdapter{
	
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	private List<RushAnswer> list;
	private OnClickListener detailAnswerClickListener;
	/**
	 * The activity's application must be a TwoOrangesExpertApplication, or the cast throws
	 * ClassCastException.
	 */
	public RushAnswerAdapter(Activity act, List<RushAnswer> l,OnClickListener detailAnswerClickListener) {
		imageLoader=((TwoOrangesExpertApplication) act.getApplication()).getImageLoader();
		layoutInflater=act.getLayoutInflater();
		list=l;
		this.detailAnswerClickListener=detailAnswerClickListener;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		// Only a new row inflates the layout and looks up its children; a recycled convertView
		// already carries the ViewHolder set as its tag below.
		if (convertView==null) {
			view = layoutInflater.inflate(R.layout.adapter_rush_answer, null);
			viewHolder=new ViewHolder();
			viewHolder.titleTxtView=(TextView)view.findViewById(R.id.adapter_rush_answer_title);
			viewHolder.imageView=(ImageView)view.findViewById(R.id.adapter_rush_answer_head_img);
			viewHolder.timeTxt=(TextView)view.findViewById(R.id.adapter_rush_answer_time);
			viewHolder.desTxtView=(TextView)view.findViewById(R.id.adapter_rush_answer_des);
			viewHolder.linLayout=(RelativeLayout)view.findViewById(R.id.adapter_rush_answer_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder)view.getTag();
		}
		
		RushAnswer rushAnswer=list.get(position);
		// A recycled row whose image view already holds this avatar URL skips reloading, e.g. tag
		// "a.jpg" and avatar "a.jpg" make no displayImage call. A different or missing tag loads
		// the avatar with options built from the default head image.
		if (viewHolder.imageView.getTag()!=null) {
			String tag=viewHolder.imageView.getTag().toString();
			if (!tag.equals(rushAnswer.avatar)) {
				imageLoader.displayImage(rushAnswer.avatar, viewHolder.imageView, MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
			}
		} else {
			imageLoader.displayImage(rushAnswer.avatar, viewHolder.imageView, MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
		}
		
		// The URL is stored on every bind so the next bind of this recycled view has something to
		// compare against.
		viewHolder.imageView.setTag(rushAnswer.avatar);
		
		String sex;
		Resources resources =view.getResources();
		
		// Only "0" gives the male label; any other value, including an empty string, gives the
		// female label, and a null child_sex throws NullPointerException.
		if (rushAnswer.child_sex.equals("0")) {
			sex=resources.getString(R.string.answers_list_male);
		} else {
			sex=resources.getString(R.string.answers_list_female);
		}
		viewHolder.desTxtView.setText("("+rushAnswer.child_name+"\t\t"+MethodUtil.getGradeNameByNo(rushAnswer.child_grade)+"\t\t"+sex+")");
		viewHolder.timeTxt.setText(rushAnswer.create_date);
		String contentStr=rushAnswer.content;
		// An image URL wins over a video URL: when both are non-empty, the picture label replaces
		// the text content.
		if (!MethodUtil.isStringEmpty(rushAnswer.img_url)) {
			contentStr=resources.getString(R.string.answers_list_picture);
		} else if (!MethodUtil.isStringEmpty(rushAnswer.video_url)) {
			contentStr=resources.getString(R.string.answers_list_voice);
		}
		viewHolder.titleTxtView.setText(contentStr);
		// Rows are recycled, so the position tag is rewritten on each bind for the shared listener
		// to find the right item in the list.
		viewHolder.linLayout.setTag(position);
		viewHolder.linLayout.setOnClickListener(detailAnswerClickListener);
		
		return view;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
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
		private RelativeLayout linLayout;
		private ImageView imageView;
	  }
	
}
