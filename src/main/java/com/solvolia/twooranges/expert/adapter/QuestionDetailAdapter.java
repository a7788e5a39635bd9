/*
 * Binds a list of Question messages to chat rows, drawing each row on the white side when its
 * user_id is "0" and on the green side otherwise, as text, an image or a voice clip. getView
 * inflates a row once, caches its widgets in a ViewHolder, picks one content mode per row, loads
 * avatars and images through the application's ImageLoader and adds an upload or error marker. One
 * shared MediaPlayer field holds the clip being played, and each Question's isMediaPlay flag
 * records which row shows the playing state. setMediaToPlayOrPause releases that player, rewrites
 * every flag and redraws the list. Resend and image clicks go to listeners passed in by the
 * activity, which find their row through the position stored in the clicked view's tag.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.bean.Question;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solvolia.twooranges.expert.view.RoundImageView;

import java.util.Calendar;
import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter {

	/**
	 * Taken from the application object so all rows share one loader and its cache.
	 */
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	private List<Question> list;
	private View.OnClickListener showImgClickListener;
	private View.OnClickListener reSendClickListener;
	/**
	 * Avatar of the logged-in member, read once at construction and used for every white-side row.
	 */
	private String profess_url;
	/**
	 * Avatar of the other party, filled from the first green-side Question that has one and then
	 * reused for later green rows.
	 */
	private String user_url;
	/**
	 * Current calendar year; getView drops the year from timestamps that fall in it.
	 */
	private int year;
	/**
	 * When true, each finished image load calls notifyData on the activity's interface.
	 */
	private boolean toListViewBottom;
	private QuestionDetailActivity.NotifyDataForAdapter notifyDataForInterface;
	/**
	 * The one player shared by all rows; null when nothing is loaded, and setVideoRelease always
	 * leaves it null.
	 */
	private MediaPlayer videoView;
	private AudioManager mAudioManager;

	public QuestionDetailAdapter(Activity activity, List<Question> messagesList,
			View.OnClickListener showImgClickListener,
			View.OnClickListener reSendClickListener,
			QuestionDetailActivity.NotifyDataForAdapter notifyDataForInterface) {
		toListViewBottom = false;
		year = -1;
		this.videoView = null;
		imageLoader = ((TwoOrangesExpertApplication) activity.getApplication())
				.getImageLoader();
		mAudioManager = ((AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE));
		profess_url = ((TwoOrangesExpertApplication) activity.getApplication())
			       .getMember().avatar;
		layoutInflater = activity.getLayoutInflater();
		list = messagesList;
		this.showImgClickListener = showImgClickListener;
		this.reSendClickListener = reSendClickListener;
		this.notifyDataForInterface = notifyDataForInterface;
		year = Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Holds one row's widgets so a recycled row skips findViewById; the white set serves the
	 * user's own messages and the green set serves the other side.
	 */
	private static class ViewHolder {
		private TextView timeTextView;
		private TextView whiteContentTextView;
		private TextView greenContentTextView;
		private RoundImageView headImgViewWhite;
		private RoundImageView headImgViewGreen;
		private ImageView showImgViewWhite;
		private ImageView showImgViewGreen;
		private TextView whiteVoiceTxtView; // 语音时长
		private TextView greenVoiceTxtView; // 语音时长
		private ProgressBar whiteVoicePBar;
		private ProgressBar greenVoicePBar;
		private ImageView whitePIcon; // 播放按钮
		private ImageView greenPIcon; // 播放按钮
		private LinearLayout whiteVoiceLayout; // 语音
		private LinearLayout greenVoiceLayout; // 语音
		private RelativeLayout whiteRelativeLayout;
		private RelativeLayout greenRelativeLayout;
	}

	public boolean isToListViewBottom() {
		return toListViewBottom;
	}

	public void setToListViewBottom(boolean toListViewBottom) {
		this.toListViewBottom = toListViewBottom;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row, inflated and tagged with a fresh holder; otherwise
		// the holder stored in its tag is reused.
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_question_detail, null);
			viewHolder = new ViewHolder();

			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.message_comment_time);
			viewHolder.whiteContentTextView = (TextView) convertView
					.findViewById(R.id.comment_top_content_white);
			viewHolder.greenContentTextView = (TextView) convertView
					.findViewById(R.id.comment_top_content_green);
			viewHolder.headImgViewWhite = (RoundImageView) convertView
					.findViewById(R.id.comment_top_headimg_white);
			viewHolder.headImgViewGreen = (RoundImageView) convertView
					.findViewById(R.id.comment_top_headimg_green);
			viewHolder.showImgViewWhite = (ImageView) convertView
					.findViewById(R.id.comment_top_content_img_white);
			viewHolder.showImgViewGreen = (ImageView) convertView
					.findViewById(R.id.comment_top_content_img_green);
			viewHolder.whiteVoiceTxtView = (TextView) convertView
					.findViewById(R.id.comment_voice_white_txt);
			viewHolder.greenVoiceTxtView = (TextView) convertView
					.findViewById(R.id.comment_voice_green_txt);
			viewHolder.whiteVoicePBar = (ProgressBar) convertView
					.findViewById(R.id.comment_voice_white_pbar);
			viewHolder.greenVoicePBar = (ProgressBar) convertView
					.findViewById(R.id.comment_voice_green_pbar);
			viewHolder.whitePIcon = (ImageView) convertView
					.findViewById(R.id.comment_voice_white_p_icon);
			viewHolder.greenPIcon = (ImageView) convertView
					.findViewById(R.id.comment_voice_green_p_icon);
			viewHolder.whiteVoiceLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_voice_white_layout);
			viewHolder.greenVoiceLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_voice_green_layout);

			viewHolder.whiteRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.message_discuss_white);
			viewHolder.greenRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.message_discuss_green);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			// A position past the end of the list returns the row unbound, so it still shows
			// whatever it last held.
			if(position >= list.size()){
				return convertView;
			}else{
				final Question question = list.get(position);
				// Decides the side for everything below: "0" draws the row with the white widgets,
				// and any other id draws it with the green widgets.
				boolean yourself = question.user_id.equals("0");

				// Chooses exactly one content mode. A non-empty img_url wins over video_url, and
				// text is shown only when both are empty, so a row carrying both an image and a
				// clip shows only the image.
				if(!MethodUtil.isStringEmpty(question.img_url)){
					viewHolder.whiteContentTextView.setVisibility(View.GONE);
					viewHolder.greenContentTextView.setVisibility(View.GONE);
					viewHolder.whiteVoiceLayout.setVisibility(View.GONE);
					viewHolder.greenVoiceLayout.setVisibility(View.GONE);
					viewHolder.showImgViewWhite.setVisibility(yourself ? View.VISIBLE : View.GONE);
					viewHolder.showImgViewGreen.setVisibility(yourself ? View.GONE : View.VISIBLE);
				}else if(!MethodUtil.isStringEmpty(question.video_url)){
					viewHolder.whiteContentTextView.setVisibility(View.GONE);
					viewHolder.greenContentTextView.setVisibility(View.GONE);
					viewHolder.whiteVoiceLayout.setVisibility(yourself ? View.VISIBLE : View.GONE);
					viewHolder.greenVoiceLayout.setVisibility(yourself ? View.GONE : View.VISIBLE);
					viewHolder.showImgViewWhite.setVisibility(View.GONE);
					viewHolder.showImgViewGreen.setVisibility(View.GONE);
				}else{
					viewHolder.whiteContentTextView.setVisibility(yourself ? View.VISIBLE : View.GONE);
					viewHolder.greenContentTextView.setVisibility(yourself ? View.GONE : View.VISIBLE);
					viewHolder.showImgViewWhite.setVisibility(View.GONE);
					viewHolder.showImgViewGreen.setVisibility(View.GONE);
					viewHolder.whiteVoiceLayout.setVisibility(View.GONE);
					viewHolder.greenVoiceLayout.setVisibility(View.GONE);
				}

				if (!MethodUtil.isStringEmpty(question.img_url)) {
	
					final String img_url = question.img_url;
	
					ImageView showImageView;
					if (yourself) {
						showImageView = viewHolder.showImgViewWhite;
					} else {
						showImageView = viewHolder.showImgViewGreen;
					}
	
					String local_img_url = null;
					if (!MethodUtil.isStringEmpty(question.default_img_url)) {
						local_img_url = question.default_img_url;
					}
	
					// The tag holds the url last bound to this ImageView, so a recycled row that
					// already shows the same image is not cleared and reloaded.
					Object object = showImageView.getTag();
	
					if (object == null
							|| (object != null && !object.toString().equals(img_url))) {
						// 当它被复用时，清空图片信息，防止被复用时，仍然是之前的图片
						showImageView.setImageBitmap(null);
	
						Drawable drawable = null;
	
						// A local file path in default_img_url becomes the placeholder shown while
						// the remote image loads; without one the options get null.
						if (!MethodUtil.isStringEmpty(local_img_url)) {
							drawable = Drawable.createFromPath(local_img_url);
						}
	
						imageLoader.displayImage(img_url, showImageView,
								MethodUtil
								.GetDisplayImageOptions((null != drawable) ? drawable : null),
								new ImageLoadingListener() {
	
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}
	
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}
	
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										// 内联LisView加载图片
										if (toListViewBottom) {
											notifyDataForInterface
											.notifyData();
										}
									}
	
									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});
					}
					// Tagged after the check so the next bind of this view can compare against the
					// url just requested.
					showImageView.setTag(img_url);
				}
	
				if(!MethodUtil.isStringEmpty(question.video_url)){
					TextView voiceTxtView;
					if (yourself) {
						voiceTxtView = viewHolder.whiteVoiceTxtView;
					} else {
						voiceTxtView = viewHolder.greenVoiceTxtView;
					}
					// Shows the clip length as video_times followed by "'s", e.g. 12 becomes
					// "12's".
					voiceTxtView.setText(question.video_times + "'s");
	
					ProgressBar pBar = null;
					ImageView pImgView = null;
					if (yourself) {
						pBar = viewHolder.whiteVoicePBar;
						pImgView = viewHolder.whitePIcon;
					} else {
						pBar = viewHolder.greenVoicePBar;
						pImgView = viewHolder.greenPIcon;
					}
	
					// The playing row shows the progress bar instead of the play icon; this flag
					// is set only by setMediaToPlayOrPause.
					boolean isPlaying = question.isMediaPlay;
					pBar.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
					pImgView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
	
					LinearLayout viewLayout;
	
					if (yourself) {
						viewLayout = viewHolder.whiteVoiceLayout;
					} else {
						viewLayout = viewHolder.greenVoiceLayout;
					}
					// The position tag lets reSendClickListener tell which row was tapped when the
					// clip failed to send.
					viewLayout.setTag(position); // 标识
					viewLayout
					.setOnClickListener(question.isError ? reSendClickListener
							: new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							boolean isToPlay = true;
	
							// A tap on the row already flagged as playing while a player exists
							// sets isToPlay false, and the else branch below then stops playback
							// instead of restarting it.
							if (videoView != null) {
								int itemSize = list.size();
								boolean isPlay = false;
								for (int i = 0; i < itemSize; i++) {
									Question question = list
											.get(i);
									isPlay = question.isMediaPlay;
									if (isPlay && i == position) {
										isToPlay = false;
									}
								}
							}
	
							if (isToPlay) {
								Question question = list
										.get(position);
								final String default_voice_url = question.default_voice_url;
								final String voice_url = question.video_url;
								final int itemPosition = position;
								// Target volume is two thirds of the music stream maximum in
								// integer math, e.g. a maximum of 15 gives 30 / 3 = 10 and 7 gives
								// 14 / 3 = 4.
								int maxVolume = mAudioManager
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 3;
								int currentVolume = mAudioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (currentVolume != maxVolume) {
									mAudioManager.setStreamVolume(
											AudioManager.STREAM_MUSIC, maxVolume, 0);
								}
								// The clip starts only from onPrepared, after prepareAsync
								// finishes; on completion every play flag is cleared and the
								// player is released.
								MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	
									@Override
									public void onPrepared(
											MediaPlayer mediaPlayer) {
										mediaPlayer.start();
									}
								});
								mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
									@Override
									public void onCompletion(
											MediaPlayer mp) {
										setMediaToPlayOrPause(
												false, position);
									}
								});
								try {
									// setMediaToPlayOrPause releases videoView itself, so the new
									// player is stored only after that call; storing it earlier
									// would release it before it plays.
									setVideoRelease();
	
									setMediaToPlayOrPause(true,
											itemPosition);
	
									videoView = mediaPlayer;
	
									if (videoView != null) {
										// A local copy in default_voice_url is played when
										// present; only a null value falls back to the remote
										// video_url.
										videoView
										.setDataSource((null == default_voice_url) ? (voice_url)
												: default_voice_url);
										videoView.prepareAsync();
									}
								} catch (Exception e) {
									e.printStackTrace();
									// The clip can't be played: the player is released and the row unmarked.
									setMediaToPlayOrPause(false, 0);
								}
							}else{
								// isToPlay is false here, so this releases the player and clears
								// every row's playing flag.
								setMediaToPlayOrPause(isToPlay, 0);
							}
						}
					});
				}
	
				// Both text views are always set, the unused side to "", so a recycled row never
				// keeps the other side's text.
				viewHolder.whiteContentTextView.setText(yourself ? question.content : "");
				viewHolder.greenContentTextView.setText(yourself ? "" : question.content);
	
				String avatar = yourself ? profess_url : user_url;

				RoundImageView headImageView = yourself ? viewHolder.headImgViewWhite
						: viewHolder.headImgViewGreen;
				// With no cached avatar the row's own avatar is used, and for a green row it is
				// also cached in user_url for later rows.
				if (MethodUtil.isStringEmpty(avatar)) {
					if (!yourself) {
						user_url = question.avatar;
					}
					avatar = question.avatar;
				}
				if (!MethodUtil.isStringEmpty(avatar)) {
					// A matching tag means this head view already shows that avatar, so the load
					// is skipped; otherwise it loads with the default head image as placeholder.
					if (headImageView.getTag() != null) {
						if (!headImageView.getTag().toString()
								.equals(avatar)) {
							imageLoader
							.displayImage(
									avatar,
									headImageView,
									MethodUtil
									.GetDisplayImageOptions(
											R.drawable.default_headimg));
						}
					} else {
						imageLoader
						.displayImage(
								avatar,
								headImageView,
								MethodUtil
								.GetDisplayImageOptions(
										R.drawable.default_headimg));
					}
					headImageView.setTag(avatar);
				} else {
					headImageView.setImageResource(R.drawable.default_headimg);
				}

				// Inside this branch isUpload() is true, so the mode passed is always 0 and the
				// progress marker is added.
				if (question.isUpload()) { // 消息是否在上传中
					initOrDeleteUploadProgressBar(convertView.getContext(), yourself,
							yourself ? viewHolder.whiteRelativeLayout
									: viewHolder.greenRelativeLayout, question.isUpload() ? 0
											: 1);
				} else {
					// Mode 0 adds the red "!" marker for a failed message; mode 1 removes any
					// marker left from an earlier bind of this row.
					initOrDeleteErrorTxtView(convertView.getContext(), yourself,
							yourself ? viewHolder.whiteRelativeLayout
									: viewHolder.greenRelativeLayout, question
									.isError() ? 0 : 1);
				}


				String date = question.create_date;
	
				// Only values of at least 16 characters, shaped like "YYYY-MM-DD hh:mm:ss", are
				// rewritten. They are cut to "YYYY-MM-DD hh:mm", the first '-' becomes the year
				// label, the next '-' the month label and the space the day label, and shorter
				// values are shown as they are.
				if(date.length() > 15){
					date = date.substring(0, 16);
					date = date.replaceFirst("-", convertView.getResources().getString(
							R.string.question_detail_year));
					date = date.replaceFirst("-", convertView.getResources().getString(
							R.string.question_detail_month));
					date = date.replaceFirst(" ", convertView.getResources().getString(
							R.string.question_detail_day));

					// The first four characters are parsed as the year; for the current year
					// substring(5) drops those four digits and one character of the year label.
					int dYear = Integer.parseInt(date.substring(0, 4));

					if(year == dYear){
						date = date
								.substring(5, date.length());
					}
				}
	
				viewHolder.timeTextView.setText(date);
	
				if (position == 0) {
					viewHolder.timeTextView.setVisibility(View.VISIBLE);
				} else {
					// Rows whose create_date matches the previous row's in the first 13
					// characters, "YYYY-MM-DD hh", hide their timestamp, so the time appears once
					// per hour.
					String timeUp = list.get(position - 1).create_date;
	
					viewHolder.timeTextView
					.setVisibility((timeUp.length() > 0
							&& question.create_date.length() > 0 && timeUp
							.length() > 12
							&& question.create_date.length() > 12 && timeUp
							.substring(0, 13) // 取到小时信息，不用分秒比较,防止误差
							.equals(question.create_date.substring(0, 13))) ? View.GONE
									: View.VISIBLE);
				}
	
				viewHolder.whiteRelativeLayout.setVisibility(yourself ? View.VISIBLE : View.GONE);
				viewHolder.greenRelativeLayout.setVisibility(yourself ? View.GONE : View.VISIBLE);
	
				// A failed message takes the resend listener and an image message the image
				// viewer; either way the position tag tells the listener which row was tapped.
				if (question.isError() || !MethodUtil.isStringEmpty(question.img_url)) {
					if (question.isError()) {
						if(yourself){
							viewHolder.whiteRelativeLayout.setTag(position); // 重新发送标志
							viewHolder.whiteRelativeLayout
							.setOnClickListener(yourself ? reSendClickListener : null);
						}else{
							viewHolder.greenRelativeLayout.setTag(position); // 重新发送标志
							viewHolder.greenRelativeLayout
							.setOnClickListener(yourself ? null : reSendClickListener);
						}
					} else {
						// 显示图片
						if(yourself){
							viewHolder.whiteRelativeLayout.setTag(position); // 显示图片的标志
							viewHolder.whiteRelativeLayout
							.setOnClickListener(yourself ? showImgClickListener : null);
						}else{
							viewHolder.greenRelativeLayout.setTag(position); // 显示图片的标志
							viewHolder.greenRelativeLayout
							.setOnClickListener(yourself ? null : showImgClickListener);
						}
					}
				} else {
					// Listeners are cleared so a recycled row does not keep a click handler from
					// the message it showed before.
					viewHolder.whiteRelativeLayout.setOnClickListener(null);
					viewHolder.greenRelativeLayout.setOnClickListener(null);
				}
			}
		}
		return convertView;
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

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed on to the superclass.
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	/**
	 * Stops any clip and clears all play flags, then creates a new player that the adapter keeps
	 * as videoView and hands to the caller, so a later setVideoRelease releases it as well.
	 */
	public MediaPlayer getCurrentVideo() {
		setMediaToPlayOrPause(false, 0);
		videoView = new MediaPlayer();
		return videoView;
	}

	/**
	 * Stops, resets and releases the player, then drops the reference so later null checks see
	 * that no clip is loaded.
	 */
	public void setVideoRelease() {
		if (videoView != null) {
			videoView.stop();
			videoView.reset();
			videoView.release();
			videoView = null;
		}
	}

	/**
	 * Releases the current player first, then sets every Question's flag to false and only the one
	 * at position back to true when isPlay is set. notifyDataSetChanged redraws the rows so the
	 * progress bar and play icons match the flags; position is ignored when isPlay is false.
	 */
	public void setMediaToPlayOrPause(boolean isPlay, int position) {
		setVideoRelease();
		int itemSize = list.size();
		Question question;
		for (int i = 0; i < itemSize; i++) {
			question = list.get(i);
			question.setIsMediaPlay(false);
			if (isPlay && i == position) {
				question.setIsMediaPlay(true);
			}
			list.set(i, question);
		}
		notifyDataSetChanged();
	}

	/**
	 * Mode 0 makes sure the bubble's container has a 13dp progress bar as its third child, and
	 * mode 1 strips the extra children. The first two children, at indices 0 and 1, come from the
	 * layout and are never removed, because the loop only targets indices above 1.
	 */
	private void initOrDeleteUploadProgressBar(Context context,
			boolean isRightView, RelativeLayout rView, int mode) {
		// 注意判断时，View的索引是从0开始的，context转换而来的View是后补的添加在现有View后面
		int childViewSize = rView.getChildCount();
		if (mode == 0) {
			// Exactly three children with a ProgressBar at index 2 means the marker is already in
			// place, so nothing is rebuilt on rebind.
			if (!(childViewSize == 3 && (rView.getChildAt(2) instanceof ProgressBar))) {
				if (childViewSize > 2) {
					for (int i = 0; i < childViewSize; i++) {
						if (i > 1) {
							View view = rView.getChildAt(i);
							rView.removeView(view);
						}
					}
				}

				int progressBarSize = MethodUtil.dip2px(context, 13);

				ProgressBar progressBar = new ProgressBar(context);
				progressBar.setIndeterminateDrawable(context.getResources()
						.getDrawable(R.drawable.progress_s_titlebar));
				progressBar.setIndeterminate(false);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressBarSize,
						progressBarSize);
				// The marker is placed against the bubble layout's left edge on the white side and
				// its right edge on the green side, and centred vertically.
				layoutParams
				.addRule(
						isRightView ? RelativeLayout.ALIGN_LEFT
								: RelativeLayout.ALIGN_RIGHT,
								isRightView ? R.id.message_discuss_white_layout
										: R.id.message_discuss_green_layout);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rView.addView(progressBar, layoutParams);
			}
		} else if (mode == 1) {
			if (childViewSize > 2) {
				for (int i = 0; i < childViewSize; i++) {
					if (i > 1) {
						View view = rView.getChildAt(i);
						rView.removeView(view);
					}
				}
			}
		}
	}

	/**
	 * Works like initOrDeleteUploadProgressBar, but the third child is a 14dp round red "!"
	 * TextView marking a message that failed to send.
	 */
	private void initOrDeleteErrorTxtView(Context context,
			boolean iSRightView, RelativeLayout rView, int mode) {
		int childViewSize = rView.getChildCount();
		if (mode == 0) {
			// A TextView already at index 2 of three children means the error marker exists; any
			// other third child, such as an upload ProgressBar, is replaced.
			if (!(childViewSize == 3 && (rView.getChildAt(2) instanceof TextView))) {
				// 如果多于两个，则删除多余的
				if (childViewSize > 2) {
					for (int i = 0; i < childViewSize; i++) {
						if (i > 1) {
							View view = rView.getChildAt(i);
							rView.removeView(view);
						}
					}
				}
				int errorSize = MethodUtil.dip2px(context, 14);
				int textPadding = MethodUtil.dip2px(context, 1);

				TextView textView = new TextView(context);
				textView.setTextAppearance(context,
						R.style.text_style_font12_white);
				textView.setIncludeFontPadding(false);
				// The font padding is turned off and one dip of bottom padding is added to adjust
				// where the "!" sits inside the round background.
				textView.setPadding(0, 0, 0, textPadding);
				textView.setText("!");
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.question_red_no_send_bg);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(errorSize,
						errorSize);

				layoutParams
				.addRule(
						iSRightView ? RelativeLayout.ALIGN_LEFT
								: RelativeLayout.ALIGN_RIGHT,
								iSRightView ? R.id.message_discuss_white_layout
										: R.id.message_discuss_green_layout);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rView.addView(textView, layoutParams);
			}
		} else if (mode == 1) {
			if (childViewSize > 2) {
				for (int i = 0; i < childViewSize; i++) {
					if (i > 1) {
						View view = rView.getChildAt(i);
						rView.removeView(view);
					}
				}
			}
		}
	}
}
