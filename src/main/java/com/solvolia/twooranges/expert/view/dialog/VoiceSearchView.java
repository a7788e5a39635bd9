/*
 * Shows a countdown overlay for voice recording that ends by itself after about 60 seconds.
 * createVoiceSearchView inflates the layout once, resets the count to 61 on every call and starts
 * a one-second Timer if none is running. The timer thread posts TIMER_TO_CHANGE to a Handler,
 * which counts down on the thread that built this object. At zero it calls setTimeToEnd(true),
 * hides the layout and fires the positive listener through voice_txt. setPositiveButton must be
 * called before the countdown ends, or the simulated click reaches no listener.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class VoiceSearchView {
	private Timer timer;//定时器
	private View.OnClickListener clickListener;//ok Click
	/**
	 * Set true by showCancelTextOrNormal(0) and cleared by type 1 or by a new
	 * createVoiceSearchView call; callers read it through getIsCancelSend.
	 */
	private boolean isCancelSend=false;//是否取消发送
	/**
	 * Starts at 61 because each tick decrements before it displays, so the first tick shows 60.
	 */
	private int time=61;
	public TextView voice_txt;
	private TextView voice_info;
	private RelativeLayout outLayout;//外层布局
	/**
	 * A Handler built without a Looper binds to the constructing thread, so timer ticks are turned
	 * into text updates on that thread, not on the Timer thread.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_TO_CHANGE:
				onDataReadyForChangeImg();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private static final int TIMER_TO_CHANGE = 1200;

	// init dialog
	public View createVoiceSearchView(final Context con) {
		// voice_txt is null only before the first call, so views and the rotating animation are
		// set up once and reused afterwards.
		if(voice_txt==null){
			View	view = LayoutInflater.from(con).inflate(
					R.layout.dialog_voice_search, null);
			ImageView circleImgView=(ImageView) view.findViewById(R.id.dialog_voice_time_img);
			voice_txt=(TextView) view.findViewById(R.id.dialog_voice_time_txt);
			voice_info=(TextView) view.findViewById(R.id.dialog_voice_info_txt);
			outLayout=(RelativeLayout) view.findViewById(R.id.voice_out_layout);
			//倒计时图片动画设置
			Animation anim = AnimationUtils.loadAnimation(con, R.anim.rotate_voice_circle);  
			//设置匀速旋转
			LinearInterpolator lir = new LinearInterpolator();  
			anim.setInterpolator(lir);  
			circleImgView.startAnimation(anim);
		}
		//初始化数值
		time=61;
		isCancelSend=false;
		voice_txt.setText("61");
		voice_txt.setVisibility(View.VISIBLE);
		voice_info.setText(R.string.question_voice_info);
		voice_info.setTextAppearance(voice_info.getContext(), R.style.text_style_font17_userinfo_black);
		//启动定时器
		if(timer==null){
			timer = new Timer();
			// A delay of 0 makes the first tick fire at once, and later ticks follow every 1000
			// ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(TIMER_TO_CHANGE);
				}
			}, 0, 1000);
		}
		return outLayout;
	}

	// UI切换
	private void onDataReadyForChangeImg() {
		// From 61, ticks show 60 down to 1; the 61st tick, about 60 seconds after start, takes
		// time to 0 and ends the countdown.
		if(--time>=1){
			voice_txt.setText(String.valueOf(time));
		}else{
			//UI重置
			setTimeToEnd(true);
			outLayout.setVisibility(View.GONE);
			// setTimeToEnd(true) leaves the positive listener attached for this click.
			voice_txt.performClick();//模拟点击事件
		}
	}
	
	//设置临时按钮点击事件
	public void setPositiveButton(View.OnClickListener btnOkClickListener){
		this.clickListener=btnOkClickListener;
	}
	//设置倒计时结束显示
	public void setTimeToEnd(boolean isTimeEnd){
		time=61;
		voice_txt.setVisibility(View.GONE);
		// The listener is attached before the timer check; when the user ends the recording early
		// with a timer running, the block below removes it again.
		voice_txt.setOnClickListener( clickListener);
		voice_info.setText(isTimeEnd?R.string.question_voice_time_send_time_end:R.string.question_voice_time_send);
		voice_info.setTextAppearance(voice_info.getContext(), R.style.text_style_font20_voice_grey);
		// Clearing timer lets the next createVoiceSearchView call start a fresh countdown.
		if(timer!=null){
			timer.cancel();
			timer=null;
			if(!isTimeEnd){
				voice_txt.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * 0=放手取消发送，1=恢复录音状态
	 *@param	type 显示类型
	 */
	public void showCancelTextOrNormal(int type){
		// Before the first createVoiceSearchView call the views do not exist, so the call is
		// ignored; a type other than 0 or 1 also changes nothing.
		if(voice_txt!=null){
			switch (type) {
			case 0:
				isCancelSend=true;
				voice_txt.setVisibility(View.GONE);
				voice_info.setText(R.string.question_voice_send_cancel);
				voice_info.setTextAppearance(voice_info.getContext(), R.style.text_style_font20_voice_grey);
				break;
			case 1:
				isCancelSend=false;
				voice_txt.setVisibility(View.VISIBLE);
				voice_info.setText(R.string.question_voice_info);
				voice_info.setTextAppearance(voice_info.getContext(), R.style.text_style_font17_userinfo_black);
				break;
			}
		}
		
	}

	//获取是否取消录音、发送
	public boolean getIsCancelSend(){
		return isCancelSend;
	}
}
