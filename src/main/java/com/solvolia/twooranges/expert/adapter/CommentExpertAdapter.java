/*
 * Binds a list of CommentExpert records to list rows for an AdapterView, showing each comment's
 * nickname, content, converted creation time and an avatar loaded through the application's shared
 * ImageLoader. getView inflates a row only when no recycled view is passed in. It caches the row's
 * child views in a ViewHolder stored as the view's tag, then fills them from the entry at that
 * position. The avatar view's own tag remembers the last URL bound to it, so a recycled row skips
 * reloading an unchanged image.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.CommentExpert;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专家页面的评论列表
 */
public class CommentExpertAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<CommentExpert> list;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	public CommentExpertAdapter(Activity activity,List<CommentExpert> list,View.OnClickListener questionDetailListener) {
		// The loader is taken from the Application object, so the activity's application must be a
		// TwoOrangesExpertApplication or this cast throws.
		imageLoader = ((TwoOrangesExpertApplication)activity.getApplication()).getImageLoader();
		layoutInflater = activity.getLayoutInflater();
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.adapter_comment_expert,null);
			viewHolder = new ViewHolder();

			ImageView headImg = (ImageView)view.findViewById(R.id.adapter_comments_expert_head_img);
			TextView userName = (TextView)view.findViewById(R.id.adapter_comments_nickname);
			TextView content = (TextView)view.findViewById(R.id.adapter_comments_content);
			TextView createTime = (TextView)view.findViewById(R.id.adapter_comments_time);

			viewHolder.nameTxtView = userName;
			viewHolder.commentTitleTxtView = content;
			viewHolder.commentTimeTxtView = createTime;
			viewHolder.headImgView = headImg;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		CommentExpert comment = list.get(position);
		
		
		viewHolder.nameTxtView.setText(comment.nickname);
		viewHolder.commentTitleTxtView.setText(comment.content);
		
		viewHolder.commentTimeTxtView.setText(MethodUtil.getTimeChineseByBack(comment.create_time));
		
		// only reload the avatar when the recycled view shows a different one
		if (viewHolder.headImgView.getTag() != null) {
			String tag = viewHolder.headImgView.getTag().toString();
			// A null avatar never equals the stored tag string, so such a row always calls
			// displayImage again.
			if (!tag.equals(comment.avatar)) {
				imageLoader.displayImage(comment.avatar,
						viewHolder.headImgView,
						MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));
			}
		} else {
			imageLoader.displayImage(comment.avatar, viewHolder.headImgView,
					MethodUtil
							.GetDisplayImageOptions(R.drawable.default_headimg));
		}
		// Stored after every bind, even when unchanged; a null avatar clears the tag, which sends
		// the next bind of this view into the else branch.
		viewHolder.headImgView.setTag(comment.avatar);
		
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
		private TextView nameTxtView;
		private TextView commentTitleTxtView;
		private TextView commentTimeTxtView;
		private ImageView headImgView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Observable.unregisterObserver throws IllegalArgumentException on null, so a null
		// observer is silently ignored instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
