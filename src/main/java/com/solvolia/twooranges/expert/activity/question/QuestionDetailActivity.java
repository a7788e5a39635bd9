/*
 * Shows the thread of entries for one question and lets the user add text, voice or photo entries
 * to it. Network callbacks from QuestionManager and AuthManager hand their JSON to
 * MethodUtil.SetMessageToSend together with handler and a type number (0 list, 1 to 3 sends, 4
 * login); these numbers match the resType cases that onDataReadyForProcessData switches on. Every
 * outgoing entry first gets a tag string from prepareForSend and is appended to questionList as
 * uploading. The reply or error later finds it again by comparing tagOfTime, then replaces it or
 * marks it failed. The list loads only after login: when the application flag is false, login runs
 * first and its success path starts the load.
 */
package com.solvolia.twooranges.expert.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.adapter.QuestionDetailAdapter;
import com.solvolia.twooranges.expert.bean.Expert;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.bean.Question;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.service.QuestionManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.ConstantsApi;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.audio.AudioRecorderUtil;
import com.solvolia.twooranges.expert.util.audio.AudioTask;
import com.solvolia.twooranges.expert.view.dialog.ActionSheetDialog;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;
import com.solvolia.twooranges.expert.view.dialog.VoiceSearchView;
import com.solvolia.twooranges.expert.view.pull.PullToRefreshBase;
import com.solvolia.twooranges.expert.view.pull.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint HandlerLeak warning, which is raised for the anonymous Handler subclass
 * stored in handler because, as an inner class, it keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class QuestionDetailActivity extends Activity{
	/**
	 * Read from the extras at start. getProblemsList overwrites it, and
	 * onDataReadyForGetDataForSend fills it from the reply while it is still null, so a first send
	 * can open a new thread.
	 */
	public String question_id;//问题ID
	/**
	 * The message code that handler passes to onDataReadyForProcessData, where the resType of the
	 * JSON picks a list load, a send reply or a login.
	 */
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the camera result from the
	 * album result by these values.
	 */
	private static final int RESULT_TAKE_PIC_CAMERA = 110012;
	private static final int RESULT_TAKE_PIC_ALBUM = 110013;
	
	private static final int FAILED_MESSAGE = 20001;//请求失败或后台数据返回有错误
	private static final int ERROR_MESSAGE = 20002;//请求出错
	
	/**
	 * The camera output name from MethodUtil.uriSaveFromCamera. It is kept in a field because it
	 * is only read back later, in onActivityResult, once the camera returns.
	 */
	private String fName;
	
	/**
	 * Backs the adapter, with the oldest entry at index 0. Older pages are prepended, and pending
	 * sends are appended at the end until their reply replaces them by tag.
	 */
	private List<Question> questionList = new ArrayList<Question>();//用于存放所有的 问题列表
	private QuestionDetailAdapter adapter;//问题列表适配器
	
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;//头部标题
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;//头部返回

	@InjectViewFunction(idValue = R.id.question_detail_time_layout)
	private LinearLayout circleTimeLayout;
	@InjectViewFunction(idValue = R.id.question_detail_time_txt)
	private TextView questionTimeView;//提示截止提问时间

	@InjectViewFunction(idValue = R.id.question_detail_view_list)
	private PullToRefreshListView pullDownView;//用于列表的下拉加载更多 
	
	@InjectViewFunction(idValue = R.id.question_detail_bom_edittext)
	private EditText editText;//输入框 [底部]
	@InjectViewFunction(idValue = R.id.question_detail_bom_send_txt)
	private TextView sendTxtView;//发送文字提问
	
	@InjectViewFunction(idValue = R.id.act_question_detail_bom_layout)
	private LinearLayout messageLayout;//底部消息布局
	
	@InjectViewFunction(idValue = R.id.act_question_detail_input_layout)
	private LinearLayout txtLayout;//文本
	@InjectViewFunction(idValue = R.id.act_question_detail_input_img)
	private ImageView txtImgView;
	
	@InjectViewFunction(idValue = R.id.act_question_detail_speech_layout)
	private LinearLayout mp3ToTxtLayout;//麦克风
	@InjectViewFunction(idValue = R.id.act_question_detail_speech_img)
	private ImageView mp3ToTxtImgView;
	
	@InjectViewFunction(idValue = R.id.act_question_detail_image_layout)
	private LinearLayout imgLayout;//图片
	@InjectViewFunction(idValue = R.id.act_question_detail_image_img)
	private ImageView imgSendImgView;
	
	/**
	 * Set by the tag of the clicked bottom button, or set to 1 by the voice touch.
	 * sendProblemByType acts only on 0.
	 */
	private int sendType = 0;//0代表输入文字，1代表语音，2代表自定义
	
	/**
	 * Created once in showVoiceDialog and added as a full-size overlay on the root layout. It is
	 * hidden again when the finger lifts or the gesture is cancelled.
	 */
	private View voiceView = null;//视频的整个屏幕View
	private VoiceSearchView mShowView = null;//视频的显示逻辑
	private AudioRecorderUtil audioUtil;//录音类
	
	/**
	 * The Y position at ACTION_DOWN. Every ACTION_MOVE measures its distance from this point to
	 * decide whether the panel switches state.
	 */
	private float moveY = 0;//触摸本地 Y 轴移动值
	
	/**
	 * Zero-based index of the page loaded last. It comes from the PAGE value that getProblemsList
	 * adds to the response, and a load-more request asks for this value plus one.
	 */
	private int searchPage = 0;//当前所在页码
	
	/**
	 * Parsed as an integer in initView. Any value above 0 closes the input area at once.
	 */
	private String question_state = "0";//当前问题状态
	
	private boolean isCallService = false;//是否是打电话提问
	private boolean isFromMsgCenter = false;//是否是从消息中心跳转进来
	private boolean isFromNotifacation = false;//是否是从通知跳转进来的
	
	private String professor_id;//当前问题的 PROFESSOR ID  ,  目前语音提问中用到了
	
	private Expert expert;
	
	/**
	 * Reused upload map. Only the "content" key is written, and each image or voice send
	 * overwrites it with its own local path.
	 */
	private Map<String, String> fileMap;//当前所有文件
	
	private static final int COMPRESS_IMAGE_SUCCESS = 110014;//用于图片压缩缓存
	private static final int RESPONSE_ERROR = 110015;//用于回复 发送请求时 发生错误了 
	
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper. Every network
	 * callback reaches the UI through the what codes handled here.
	 */
	private final Handler handler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case GET_RESPONSE_DATA_SUCCESS://获取数据成功！
            	onDataReadyForProcessData(msg.obj);
                break; 
            case FAILED_MESSAGE:
            	onDataReadyForFailedMessage(msg.obj);
            	break;
            case ERROR_MESSAGE:
            	onDataReadyForErrorMessage();
            	break;
            case COMPRESS_IMAGE_SUCCESS:
            	onDataReadyForCompressSuccess(msg.obj);
            	break;
            case RESPONSE_ERROR:
            	onDataReadyForSendError(msg.obj);
            	break;
            default:    
                break;  
            }  
            super.handleMessage(msg);
        }  
    };
	
    /**
     * setContentView must come before autoInjectAllField so the annotated ids exist in the layout.
     * initInstance must come before initView, which reads the flags it sets.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);//设置布局
		
		MethodUtil.autoInjectAllField(this);//自动注入声明的布局
		
		initInstance();
		
		initView();
	}

    /**
     * 初始化参数
     */
    private void initInstance() {
    	// With no extras, every flag stays false and question_id stays null, so getProblemsList
    	// returns without making a request.
    	Bundle pageData = getIntent().getExtras();
    	if(pageData != null){
    		isCallService = pageData.getBoolean("CALLSERVICE", false);
    		isFromMsgCenter = pageData.getBoolean("ISFROMMSGCENTER", false);
    		isFromNotifacation = pageData.getBoolean("ISFROMNOTIFACATION", false);
    		question_state = pageData.getString("QUESTION_STATE");
    		question_id = pageData.getString("QUESTION_ID");
    		professor_id = pageData.getString("PROFESSOR_ID");
    		// A missing state becomes "0", so the parse in initView yields 0 and the question
    		// stays open.
    		if(MethodUtil.isStringEmpty(question_state)){
    			question_state = "0";
    		}
    	}
    }
    
    /**
	 * 初始化视图
	 */
	private void initView() {
		// The login flag lives on the application object, so it is shared across screens. It
		// decides below whether to load at once or to log in first.
		boolean isLogin = ((TwoOrangesExpertApplication)this.getApplication()).getIsLogin();
		titleView.setText(isCallService ? R.string.set_call_title : R.string.question_title);
		questionTimeView.setText(String.format(getString(R.string.question_close_time), "24小时"));
		
		setViewClickListener();//设置监听
		
		setListAndAdapter();//设置 Adapter
		
		// A state that is not numeric throws here, is caught, and leaves the input area open.
		try {
			int position = Integer.parseInt(question_state);
			if(position > 0){//已经结束了
				closeQuestionView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(isCallService){//隐藏时间布局
			circleTimeLayout.setVisibility(View.GONE);
		}
		
		// The first load passes isCache true, which lets its error path retry once with isCache
		// false before any error is shown.
		if(isLogin){
			getProblemsList(question_id, false, false,true);
		}else{
			login();
		}
	}
	
	/**
	 * 设置监听
	 */
	private void setViewClickListener() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from a notification, MainActivity is started with
				// FLAG_ACTIVITY_CLEAR_TOP before finishing, so going back lands on the main screen
				// rather than on whatever was underneath.
				if(isFromNotifacation){
					Intent intent = new Intent(QuestionDetailActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();	
			}
		});
		
		sendTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MethodUtil.hideSoftInput(editText);
				sendProblemByType();
			}
		});
		
		circleTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both children follow the current visibility of child 0, so they are shown and
				// hidden together. The layout needs at least two children.
				boolean isShow = circleTimeLayout.getChildAt(0).getVisibility() == View.VISIBLE;
				circleTimeLayout.getChildAt(0).setVisibility(isShow ? View.GONE : View.VISIBLE);
				circleTimeLayout.getChildAt(1).setVisibility(isShow ? View.GONE : View.VISIBLE);
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				// The keyboard's send action reuses the button's click path, including hiding the
				// keyboard. Returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND) {  
					sendTxtView.performClick();  
		        }  
				return false;  
			}  
		});
		
		final View activityRootView = findViewById(R.id.act_question_detail_out_layout);
		
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		           // A gap above 100 px between the window root and this layout is taken as an
		           // open keyboard. For example, a 1920 px root with a 1200 px layout gives a gap
		           // of 720, so the list jumps to its last row. This check runs on every layout
		           // pass.
		           boolean heightDiff = (activityRootView.getRootView().getHeight() - activityRootView.getHeight()) > 100;
		           if (heightDiff) { // 如果高度差超过100像素，就很有可能是有软键盘...
		        	   pullDownView.getRefreshableView().setSelection(questionList.size());
		           }
		        }
		});
		
		// The text and image buttons share the tag-driven click listener. The microphone uses the
		// touch listener, because recording lasts only as long as the press.
		txtLayout.setOnClickListener(layoutClickListener);
		imgLayout.setOnClickListener(layoutClickListener);
		mp3ToTxtLayout.setOnTouchListener(touchListener);
	}
	
	/**
	 * 显示语音操作的弹窗
	 */
	private void showVoiceDialog() {
		// The panel view is built only once. Its positive button sends the clip with a fixed
		// length of 60 seconds instead of a measured one.
		if (mShowView == null) {
			mShowView = new VoiceSearchView();
			mShowView.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeDataToSendVoice(60);
				}
			});
		}
		File mediaPath = new File(ConstantsApi.MEDIA_AUDIO_PATH);//音频录入文件
		// The audio directory is created before recording starts, so the recorder has a place to
		// write.
		if(!mediaPath.exists()){
			mediaPath.mkdirs();
		}
		if(audioUtil == null){
			audioUtil = new AudioRecorderUtil(ConstantsApi.RAW_AUDIO_FILE);//raw 录入格式
		}
		// Each recording gets a new timestamped mp3 path in the static
		// ConstantsApi.MP3_AUDIO_FILE. takeDataToSendVoice reads that same static field later to
		// convert and upload the clip.
		ConstantsApi.MP3_AUDIO_FILE = ConstantsApi.MEDIA_AUDIO_PATH + "/audio_"+MethodUtil.getTimeForFileNameByDate(null)+".mp3";//生成 
		audioUtil.startRecording(this,ConstantsApi.MP3_AUDIO_FILE);
		
		// On the first call the overlay is added to the root RelativeLayout and given
		// touchListener, so the press can continue over it and its lift is still received.
		if (voiceView == null) {
			voiceView = mShowView.createVoiceSearchView(this);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.act_question_detail_out_layout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(voiceView, layoutParams);
			voiceView.setOnTouchListener(touchListener);
		} else {
			voiceView = mShowView.createVoiceSearchView(this);
		}
		voiceView.setVisibility(View.VISIBLE);// 显示录音的布局
	}
	
	/**
	 * 存储数据并发送语音
	 */
	private void takeDataToSendVoice(int time){
		// A time of -1 means the length is measured: milliseconds since the recorder started,
		// divided by 1000 and truncated. For example, 12,400 ms gives 12. A press shorter than one
		// second gives 0, which stops the recording and shows a toast instead of sending.
		if(time == -1){
			long currentTime = System.currentTimeMillis();
			time = (int) ((currentTime - audioUtil.getStartTime()) / 1000);
		}
		final int t = time;
		if(time > 0){
			// The mp3 conversion and the upload are handed to AudioTask. The send is started from
			// onDoAudio after stopRecordingAndConvertFile has produced the file.
			new AudioTask(new AudioTask.doAudioChanges() {
				@Override
				public void onDoAudio() {
					//转化为 .mp3 音频格式
					audioUtil.stopRecordingAndConvertFile();
					if(fileMap == null){
						fileMap = new HashMap<String, String>();
					}
					fileMap.put("content", ConstantsApi.MP3_AUDIO_FILE);
					sendProblemByVoice(fileMap, ConstantsApi.MP3_AUDIO_FILE, String.valueOf(t),false);//发送录音文件
				}
			}).execute(new String[0]);
		}else{
			//停止录音
			audioUtil.stopRecording();
			MethodUtil.showToast(this, getString(R.string.question_voice_send_time_failed));
		}
	}

	/**
	 * 根据提问的不同类型进行发送 
	 */
	private void sendProblemByType() {
		// Only text mode sends from here. The button stays disabled until prepareForSend or an
		// error handler enables it again.
		if(sendType == 0){//文字提问
			if(!MethodUtil.getTextIsNullOrLengthIsZero(editText)){
				sendTxtView.setEnabled(false);//防止连续发送
				sendProblemByTxt(editText.getText().toString().trim(),false);
			}else{
				MethodUtil.showToast(this, getString(R.string.want_question_failed));
			}
		}
	}
	
	/**
	 * 设置 listView 与 Adapter 相关的点击事件
	 */
	private void setListAndAdapter() {
		// Pulling the list starts a load of the next, older page. The adapter callback scrolls to
		// the last row whenever the adapter asks for it.
		pullDownView.setOnRefreshListener(new ListenerForPuller());
		adapter = new QuestionDetailAdapter(this, questionList,showImgClickListener,reSendClickListener, new NotifyDataForAdapter() {
			@Override
			public void notifyData() {
				pullDownView.getRefreshableView().setSelection(questionList.size());
			}
		});
		pullDownView.setAdapter(adapter);
		pullDownView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// After the list has settled at the end, the adapter's bottom flag is cleared so
				// later refreshes do not jump to the bottom again.
				if(isEnd && adapter.isToListViewBottom()){
					isEnd = false;
					adapter.setToListViewBottom(false);
					//滚动到最后一条了
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen. For example, 20 rows with 8 visible
				// starting at row 12 gives 20 - 8 = 12, so isEnd is set.
				if(totalItemCount - visibleItemCount == firstVisibleItem && totalItemCount > 0 && firstVisibleItem >= 0){
					isEnd = true;
				}
			}
		});
	}
	
	/**
	 * 结束问题提问， 从控件及网络进行相应的处理
	 */
	private void closeQuestionView(){
		// Called both for a state above 0 at start and for a loaded problem whose status is 2. It
		// removes the input and timer and sets the list's bottom margin to 64 dp.
		messageLayout.setVisibility(View.GONE);
		circleTimeLayout.setVisibility(View.GONE);
		titleView.setText(R.string.question_title_end);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullDownView.getLayoutParams();
		layoutParams.setMargins(0, 0, 0,MethodUtil.dip2px(this, 64f));
		pullDownView.setLayoutParams(layoutParams);
	}
	
	/**
	 * 动态适配 问题详细页面中的控件
	 */
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The button's tag decides the mode. A tag below 2 shows the editor and sets a 106 dp
			// list margin; any other tag hides the editor and sets 46 dp.
			int tag = Integer.parseInt(v.getTag().toString());
			sendType = tag;
			
			// Any audio the adapter is playing is paused before the mode changes.
			adapter.setMediaToPlayOrPause(false, 0);
			
			RelativeLayout rel = (RelativeLayout)findViewById(R.id.act_question_detail_bom_edit_layout);
			rel.setVisibility(tag < 2 ? View.VISIBLE : View.GONE);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullDownView.getLayoutParams();
			layoutParams.setMargins(0, 0, 0,tag < 2 ? MethodUtil.dip2px(QuestionDetailActivity.this, 106f) : MethodUtil.dip2px(QuestionDetailActivity.this, 46f));
			pullDownView.setLayoutParams(layoutParams);
			
			// Tag 0 opens the keyboard. Every other tag offers the camera or the album, and both
			// lead to onActivityResult.
			if(tag == 0){//文字
				txtImgView.setImageResource(R.drawable.question_input_select);
				mp3ToTxtImgView.setImageResource(R.drawable.question_voice_bg);
				imgSendImgView.setImageResource(R.drawable.question_img_bg);
				MethodUtil.showSoftInput(editText);
			}else{//自定义
				txtImgView.setImageResource(R.drawable.question_input_bg);
				mp3ToTxtImgView.setImageResource(R.drawable.question_voice_bg);
				imgSendImgView.setImageResource(R.drawable.question_img_select);

				new ActionSheetDialog(QuestionDetailActivity.this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.expert_select_by_c), new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startCameraForSetting();
					}
				})
				.addSheetItem(getString(R.string.expert_select_by_g), new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startAlbumForSetting();
					}
				}).show();
			}
		}
	};
	
	/**
	 * Shared by the microphone button and the overlay. Returning true consumes every event, so the
	 * same view keeps receiving MOVE and UP for the whole press.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			// Touch屏幕
			case MotionEvent.ACTION_DOWN:
				// Pressing starts voice mode: playback stops, the editor is hidden, the icons
				// switch, and recording begins in showVoiceDialog.
				adapter.setMediaToPlayOrPause(false, 0);
				sendType = 1;
				moveY = event.getY();
				
				RelativeLayout rel = (RelativeLayout)findViewById(R.id.act_question_detail_bom_edit_layout);
				rel.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullDownView.getLayoutParams();
				layoutParams.setMargins(0, 0, 0,MethodUtil.dip2px(QuestionDetailActivity.this, 46f));
				pullDownView.setLayoutParams(layoutParams);

				txtImgView.setImageResource(R.drawable.question_input_bg);
				mp3ToTxtImgView.setImageResource(R.drawable.question_voice_select);
				imgSendImgView.setImageResource(R.drawable.question_img_bg);
				
				showVoiceDialog();
				break;
			// 移开屏幕
			case MotionEvent.ACTION_UP:
				// 当手指离开屏幕   
				if(voiceView.getVisibility() == View.VISIBLE && !mShowView.getIsCancelSend()){//a countdown that ran out has hidden the panel and sent the clip
					takeDataToSendVoice(-1);//按录音时长计算秒数
				}else{
					//停止录音
					audioUtil.stopRecording();
				}
				voiceView.setVisibility(View.GONE);// 隐藏布局
				mShowView.setTimeToEnd(false);
				break;
			// A cancelled gesture drops the clip. It stops the recorder without converting or
			// sending.
			case MotionEvent.ACTION_CANCEL:
				audioUtil.stopRecording();
				voiceView.setVisibility(View.GONE);// 隐藏布局
				mShowView.setTimeToEnd(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// 当手指在屏幕上移动  
				float eY = event.getY();
				// Movement under 10 px switches the panel one way; movement over 14 dp switches it
				// back. Distances in between change nothing. Checking the visibility of voice_txt
				// means each switch happens only once per change.
				if(Math.abs(eY - moveY) < 10 && mShowView.voice_txt.getVisibility() == View.GONE){//没有移动
					mShowView.showCancelTextOrNormal(1);
				}else if(Math.abs(eY - moveY) > MethodUtil.dip2px(QuestionDetailActivity.this, 14f) && mShowView.voice_txt.getVisibility() == View.VISIBLE){//移动了
					mShowView.showCancelTextOrNormal(0);
				}
				break;
			}
			return true;
		}
	};
	
	/**
	 * Passed to SetMessageToSend on first loads. It carries the same four arguments as
	 * getProblemsList so the request can be issued again.
	 */
	public interface RefreshView{
		void refresh(String question_id,boolean loadMore, boolean isShow,boolean isCache);
	}
	
	/**
	 * The pull gesture always asks for the next older page, with loadMore true and no progress
	 * dialog.
	 */
	private class ListenerForPuller implements PullToRefreshBase.OnRefreshListener{
		public ListenerForPuller() {
		}

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			getProblemsList(question_id,true, false, false);
		}
	}
	/**
	 * 获取 问题详情列表
	 * @param question_id
	 * @param loadMore 是否是加载更多还是初次加载或刷新
	 */
	public void getProblemsList(String question_id,final boolean loadMore, final boolean isShow,final boolean isCache){
		// A null id ends the call before any request. The page is 0 for a first load or refresh
		// and searchPage + 1 for more; for example, searchPage 2 asks for page 3.
		if(question_id == null)return;
		this.question_id = question_id;
		final int p = loadMore ? searchPage + 1 : 0;
		if(!loadMore){
			if(isShow)ProgressDialog.show(this, false, true);
		}
		new QuestionManager().getProblemsList(question_id,p,isFromMsgCenter, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					// ISMORE and PAGE are added to the response so onDataReadyForGetData knows
					// whether to clear the list and which page is now current.
					response.put("ISMORE", loadMore);
					response.put("PAGE", p);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!loadMore){
					MethodUtil.SetMessageToSend(QuestionDetailActivity.this,"pageNum","",response, handler, 0, GET_RESPONSE_DATA_SUCCESS,question_id,loadMore, isShow,isCache,new RefreshView() {
						//如果后台返回数据格式错误时，尝试重新获取数据
						public void refresh(final String question_id,final boolean loadMore, final boolean isShow,final boolean isCache) {
							// The retry is posted to handler, so it runs on the main thread
							// instead of inside the network callback.
							handler.post(new Runnable() {
								public void run() {
									getProblemsList(question_id, loadMore, isShow,isCache);
								}
							});
						}
					});
				}else{
					MethodUtil.SetMessageToSend(QuestionDetailActivity.this,"pageNum","",response, handler, 0, GET_RESPONSE_DATA_SUCCESS);
				}
			}
			
			@Override
	  		public void handleError(int code) {
				// With isCache true, an error retries the same request once with isCache false. A
				// second failure sends ERROR_MESSAGE.
				if(!isCache){
					handler.sendEmptyMessage(ERROR_MESSAGE);
				}else{//首次加载失败时，不用缓存再取一次
					handler.post(new Runnable() {
						public void run() {
							getProblemsList(question_id, loadMore, isShow, false);
						}
					});
				}
	  		}
		}, this);
	}
	
	/**
	 * 文字形式发送提问
	 * @param content
	 */
	private void sendProblemByTxt(final String content,boolean isResend){
		// The placeholder and its tag are created before the request, so both the reply and the
		// error can find the same entry by that tag.
		final String t = prepareForSend(1, content, null, null,null,isResend);
		new QuestionManager().sendProblemQuestionByTxt(content,question_id, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					response.put("TAGOFTIME", t);
				} catch (Exception e) {
				}
				sendMessageSuccessOrNot(response,t,1);
			}
			
			@Override
	  		public void handleError(int code) {
				// On failure only the tag is sent. onDataReadyForSendError then falls back to the
				// generic request_error text.
				Message msg = new Message();
				msg.obj = t;
				msg.what = RESPONSE_ERROR;
				handler.sendMessage(msg);
	  		}
		}, this);
	}
	
	/**
	 * 图片形式发送提问
	 * @param maps
	 */
	private void sendProblemByImg(Map<String, String> maps,final String urlStr,final String t) {
		new QuestionManager().sendProblemQuestionByImg(maps,question_id, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					response.put("TAGOFTIME", t);
					response.put("IMG_URL", urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessageSuccessOrNot(response,t,2);
			}
			
			@Override
	  		public void handleError(int code) {
				Message msg = new Message();
				msg.obj = t;
				msg.what = RESPONSE_ERROR;
				handler.sendMessage(msg);
	  		}
		}, this,false);
	}
	
	/**
	 * 发送语音问题
	 */
	private void sendProblemByVoice(Map<String, String> maps,final String urlStr,final String time,boolean isResend){
		// Type 3 marks a voice entry. The local mp3 path and its length in seconds are shown at
		// once and sent along with question_id and professor_id.
		final String t = prepareForSend(3,null, null, urlStr, time,isResend);
		new QuestionManager().sendProblemQuestionByVoice(maps,question_id,professor_id,time, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					response.put("TAGOFTIME", t);
					response.put("VOICE_URL", urlStr);
					response.put("VOICE_TIME", time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessageSuccessOrNot(response,t,3);
			}
			
			@Override
	  		public void handleError(int code) {
				Message msg = new Message();
				msg.obj = t;
				msg.what = RESPONSE_ERROR;
				handler.sendMessage(msg);
	  		}
		}, this,false);
	}
	
	/**
	 * 发送数据成功或失败 后台返回的状态处理
	 * @param response
	 * @param t     	tagofTime
	 */
	private void sendMessageSuccessOrNot(JSONObject response,String t,int id){
		// A non-empty errmsg counts as a failure even on a successful response. It is posted as
		// "tag,message", and onDataReadyForSendError splits this at the first comma.
		String msg = response.optString("errmsg", "");
		if(!MethodUtil.isStringEmpty(msg)){
			Message message = new Message();
			message.obj = t+","+msg;
			message.what = RESPONSE_ERROR;
			handler.sendMessage(message);
		}else{
			// The id (1, 2 or 3) becomes the resType that routes the reply to
			// onDataReadyForGetDataForSend.
			MethodUtil.SetMessageToSend(this, "id", "", response, handler, id, GET_RESPONSE_DATA_SUCCESS);
		}
	}
	
	/**
	 * 自动登陆
	 */
	private void login(){
		ProgressDialog.show(this, false, true);
		// The saved credentials are read back and echoed into the response, so onDataReadyForLogin
		// can save them again after a successful login.
		final String name = MethodUtil.getOrSaveDataToSQLLite(QuestionDetailActivity.this, "pref_is_login_name", null,"get", "","").toString();
		final String pwd = MethodUtil.getOrSaveDataToSQLLite(QuestionDetailActivity.this, "pref_is_login_pwd", null,"get", "","").toString();
		new AuthManager().login(name,pwd,new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				try {
					response.put("LOGIN_NAME", name);
					response.put("LOGIN_PWD", pwd);
					MethodUtil.SetMessageToSend(QuestionDetailActivity.this, "errno", 0, response,handler, 4, GET_RESPONSE_DATA_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
	  		public void handleError(int code) {
				handler.sendEmptyMessage(ERROR_MESSAGE);
	  		}
		}, this,false);
	}
	
	/*---------------------------------handler 状态处理栏------------------------------------*/
	/*---------------------------------handler 状态处理栏------------------------------------*/
	/*---------------------------------handler 状态处理栏------------------------------------*/
	/*---------------------------------handler 状态处理栏------------------------------------*/
		/**
		 * handler 发来的消息 进行不同的处理，type = 1(文字提问), type = 2(图片提问), type = 3(语音提问)
		 * @param obj
		 */
		private void onDataReadyForProcessData(final Object obj){
			//接收到了数据
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A missing resType reads as 0 and is treated as a list load. Missing URL and
					// time fields read as empty strings.
					JSONObject jsonObject = (JSONObject)obj;
					int type = jsonObject.optInt("resType");
					String imageUrl = jsonObject.optString("IMG_URL");
					String voiceUrl = jsonObject.optString("VOICE_URL");
					String voiceTime = jsonObject.optString("VOICE_TIME");
					
					switch (type) {
					case 0://请求数据
						onDataReadyForGetData(jsonObject);
						break;
					case 1://文字提问返回
					case 2://图片提问返回
					case 3://语音提问返回
						onDataReadyForGetDataForSend(jsonObject,type,imageUrl,voiceUrl,voiceTime);
						break;
					case 4://自动登陆成功返回
						onDataReadyForLogin(jsonObject);
						break;
					default:
						break;
					}
				}
			});
		}
		
		/**
		 * 获取完数据后的设置
		 * @param jsonObject
		 */
		private void onDataReadyForGetData(JSONObject jsonObject){
			if(pullDownView != null){
				// The pull spinner is stopped first, whatever the response contains.
				pullDownView.onRefreshComplete();
			}
			JSONArray jsonArray = null;
			boolean isMore = false;
			if(jsonObject != null){
				isMore = jsonObject.optBoolean("ISMORE", false);
			}
			int size = questionList.size();
			boolean isHasImages = false;
			try {
				searchPage = jsonObject.optInt("PAGE");
				jsonArray = jsonObject.optJSONArray("slove");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//初始化专家信息
			JSONObject jsonExpert = jsonObject.optJSONObject("professorInfo");
			// The expert is built only from the first response that carries professorInfo. Later
			// pages do not replace it.
			if(expert == null && jsonExpert != null){
				expert = new Expert(jsonExpert);
			}
			// A first load or refresh clears the list and closes the input area when the problem's
			// status is 2.
			if(!isMore){//数据被清空
				questionList.clear();
				

				JSONObject jObject = null;
				try {
					jObject = jsonObject.getJSONObject("problem");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jObject != null){
					int status = jObject.optInt("status",0);
					if(status == 2){//结束了
						closeQuestionView();
					}
				}
			}
			if(jsonArray != null){
				int len = jsonArray.length();
				List<Question> quesList = new ArrayList<Question>();
				for (int i = 0; i < len; i++) {
					Question question = null;
					try {
						question = new Question((JSONObject) jsonArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any entry with an image URL sets isHasImages, which then becomes the
					// adapter's bottom flag below.
					if(!MethodUtil.isStringEmpty(question.img_url)){//存在图片
						isHasImages = true;
					}
					quesList.add(question);
				}
				//处理倒置数据
				for (int i = quesList.size() - 1; i > -1; i--) {
					questionList.add(0, quesList.get(i));
				}
			}
			int pageCount = jsonObject.optInt("pageNum");
			if(isMore){//是否是加载更多
				adapter.setToListViewBottom(false);
				adapter.notifyDataSetChanged();
				// On load-more, the first row that was there before stays in view. For example,
				// growing from 10 to 25 rows selects row 15 at 100 px from the top.
				if(questionList.size() > size){
					int c = questionList.size() - size;
					pullDownView.getRefreshableView().setSelectionFromTop(c, 100);
				}
			}else{
				// A thread of more than two entries scrolls to the end. Either branch closes the
				// progress dialog.
				if(questionList.size() > 2){//是否超过2个
					adapter.setToListViewBottom(isHasImages);//解决了发图片后的刷新操作
					adapter.notifyDataSetChanged();
					pullDownView.getRefreshableView().setSelection(questionList.size());
					ProgressDialog.cancel();
				}else{
					adapter.notifyDataSetChanged();
					ProgressDialog.cancel();
				}
			}
			// Pages count from 0, so the last page is reached when pageNum equals searchPage + 1,
			// and pulling is then disabled. For example, with pageNum 3 and searchPage 2 there is
			// nothing older to load.
			pullDownView.setMode(pageCount == searchPage + 1 ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		/**
		 * 发送提问成功后的设置
		 * @param obj
		 */
		private void onDataReadyForGetDataForSend(JSONObject obj,int position,String imgUrl,String voiceUrl,String time){
			int size = questionList.size();
			String t = obj.optString("TAGOFTIME");
			// The server reply is kept, with the local image or voice path added so the entry
			// still shows its local copy.
			Question question1 = new Question(obj);
			question1.setDefault_url(position,imgUrl,voiceUrl,time);
			question1.setUser_id("0");//必须设置 ， 不然用户可删除 ,用于显示
			// Every entry whose tag matches the reply's TAGOFTIME is replaced by the confirmed
			// entry.
			for (int i = 0; i < size; i++) {
				Question question = questionList.get(i);
				if(question.tagOfTime != null)
				{
					if(question.tagOfTime.equals(t)){
						questionList.set(i, question1);
					}
				}
			}
			// The first reply in a new thread supplies question_id and professor_id for all later
			// sends and loads.
			if(question_id == null){
				question_id = question1.id;
				professor_id = question1.professor_id;
			}
			adapter.setToListViewBottom(true);//解决了发图片后的刷新操作
			adapter.notifyDataSetChanged();
			if(questionList.size() > 2){
				pullDownView.getRefreshableView().setSelection(questionList.size());
			}
		}
		
		/**
		 * 图片压缩成功后的缓存图片处理，用于上传发送给服务器使用
		 * @param obj
		 */
		private void onDataReadyForCompressSuccess(final Object obj){
			CLog.info(this, "onDataReadyForCompressSuccess !");
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(obj != null){
						if(fileMap == null){
							fileMap = new HashMap<String, String>();
						}
						// The object is expected to be the tag, a '+', then the compressed file
						// path, and it is split at the first '+'. The path is recorded on the
						// matching placeholder so a resend can find it, and then the upload
						// starts.
						String o = obj.toString().trim();
						int index = o.indexOf("+");
						String t = o.substring(0,index);
						String content = o.substring(index + 1, o.length());//"content"
						fileMap.put("content",content);
						Question question;
						int size = questionList.size();
						for (int i = 0; i < size; i++) {
							question = questionList.get(i);
							if(question.tagOfTime != null)
							{
								if(question.tagOfTime.equals(t)){
									question.setDefault_img_url(content);
									questionList.set(i,question);
								}
							}
						}
						//发送
						sendProblemByImg(fileMap,content,t);
					}else{
						// A null result means there is no file to upload, so the send stops and
						// only the dialog is closed.
						ProgressDialog.cancel();
					}
				}
			});
		}
		
		/**
		 * 准备发送的内容
		 * @param position  1代表文字，2代表图片，3代表语音
		 * @return  t 标志该提问的时间标志
		 */
		private String prepareForSend(final int position,final String content,final String imgUrl,final String voiceUrl,final String time,final boolean isResend){
			// The tag is made and returned on the calling thread. The list change goes through
			// runOnUiThread, which runs it at once when the caller is already on the main thread.
			final String t = MethodUtil.getTimeForFileNameByDate(null);
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every send enables the text button again and clears the editor, including
					// image and voice sends.
					sendTxtView.setEnabled(true);
					editText.setText("");
					Question question;
					// A new send appends an uploading entry. Its user id is "0" and its create
					// date uses the "yyyy-MM-dd HH:mm" pattern.
					if(!isResend){
						question = new Question();
						question.setIsUpload(true);//设置正在上传中
						question.setContent(content);
						question.setAll_url(position,imgUrl,voiceUrl,time);
						question.setUser_id("0");//必须设置 ， 不然用户可删除 ,用于显示
						question.setCreate_date(MethodUtil.getTimeForFileNameByDate("yyyy-MM-dd HH:mm"));
						question.setTagOfTime(t);
						questionList.add(question);
					}else{
						int size = questionList.size();
						for (int i = 0; i < size; i++) {
							question = questionList.get(i);
							if(!MethodUtil.isStringEmpty(content) && content.equals(question.content)){
								question.setTagOfTime(t);
								question.setIsUpload(true);
								question.setIsError(false);
								questionList.set(i, question);
							}else if(!MethodUtil.isStringEmpty(imgUrl) && imgUrl.equals(question.default_img_url)){
								question.setTagOfTime(t);
								question.setIsUpload(true);
								question.setIsError(false);
								questionList.set(i, question);
							}else if(!MethodUtil.isStringEmpty(voiceUrl) && voiceUrl.equals(question.default_voice_url)){
								question.setTagOfTime(t);
								question.setIsUpload(true);
								question.setIsError(false);
								questionList.set(i, question);
							}
						}
					}
					adapter.setToListViewBottom(true);//解决了发图片后的刷新操作
					adapter.notifyDataSetChanged();
					if(questionList.size() > 2){
						pullDownView.getRefreshableView().setSelection(questionList.size());
					}
				}
			});
			return t;
		}
		
		/**
		 * 登陆成功后的返回数据处理
		 * @param obj
		 */
		private void onDataReadyForLogin(final Object obj){
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TwoOrangesExpertApplication) QuestionDetailActivity.this.getApplication()).setIsLogin(true);
					JSONObject json = (JSONObject) obj;
					String name = json.optString("LOGIN_NAME");
					String pwd = json.optString("LOGIN_PWD");
					Member mem = new Member(json.optJSONObject("errmsg"));
					((TwoOrangesExpertApplication) QuestionDetailActivity.this.getApplication()).setMember(mem);

					MethodUtil.getOrSaveDataToSQLLite(QuestionDetailActivity.this, "pref_is_login_name", name,"set", "","");
					MethodUtil.getOrSaveDataToSQLLite(QuestionDetailActivity.this, "pref_is_login_pwd", pwd,"set", "","");
					MethodUtil.getOrSaveDataToSQLLite(QuestionDetailActivity.this, "pref_is_autologin", true,"set", true,true);

					//获取问题列表
					getProblemsList(question_id, false, false, true);
				}
			});
		}
		
		/**
		 * 该提问发送错误了
		 */
		private void onDataReadyForSendError(final Object obj){
				// The object is either a bare tag or "tag,message". Without a comma, the toast
				// shows the generic request_error text.
				String t = obj.toString();
				String msg = this.getResources().getString(R.string.request_error);
				int index = t.indexOf(",");
				if(index != -1){
					msg = t.substring(index+1,t.length());
					t = t.substring(0, index);
				}
				MethodUtil.showToast(this, msg);
				int size = questionList.size();
				Question question;
				// Matching entries are marked failed and no longer uploading. reSendClickListener
				// works on entries in this state.
				for (int i = 0; i < size; i++) {
					question = questionList.get(i);
					if(question.tagOfTime != null)
					{
						if(question.tagOfTime.equals(t)){
							question.setIsError(true);
							question.setIsUpload(false);
							questionList.set(i, question);
						}
					}
				}
				adapter.setToListViewBottom(true);
				adapter.notifyDataSetChanged();
				if(questionList.size() > 2){
					pullDownView.getRefreshableView().setSelection(questionList.size());
				}
		}
		
	/*-------------------------------------------------------------------------------*/
	/*------------------------------------重复利用的数据处理------------------------------------*/
		/**
		 * 请求失败或后台数据返回有错误
		 */
		private void onDataReadyForFailedMessage(final Object obj){
			// The dialog is closed, the pull spinner stopped and the send button enabled again
			// before the message is looked at.
			ProgressDialog.cancel();
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(pullDownView != null){
						pullDownView.onRefreshComplete();
					}
					sendTxtView.setEnabled(true);
					String s = obj.toString();
					String returnStr = getString(R.string.infor_list_return_failed);
					if(s != null && s.length() > 0){
						// A message containing the empty-list text is shown only when pullDownView
						// has exactly two children. It is then worded for an empty or non-empty
						// list and pulling is disabled; otherwise it is suppressed.
						if(s.indexOf(returnStr) != -1){//返回内容为空
							if(pullDownView.getChildCount() == 2){
								s = questionList.size() == 0 ? getString(R.string.infor_list_return_failed) : getString(R.string.infor_list_load_failed);
								pullDownView.setMode(PullToRefreshBase.Mode.DISABLED);
							}else{
								s = "";
							}
						}
					}
					if(s.length() > 0)MethodUtil.showToast(QuestionDetailActivity.this, s);
				}
			});
		}
		
		/**
		 * 后台数据错误处理
		 */
		private void onDataReadyForErrorMessage(){
			// Reached after a list load fails on its retry, and after a login error. Like the
			// failure path, it resets the dialog, the spinner and the send button.
			ProgressDialog.cancel();
			QuestionDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendTxtView.setEnabled(true);
					if(pullDownView != null){
						pullDownView.onRefreshComplete();
					}
					MethodUtil.showToast(QuestionDetailActivity.this, getResources().getString(R.string.request_error));
				}
			});
		}
	
	/*-------------------------------------------------------------------------------*/
	/*-------------------------------------图片相关处理-----------------------------------*/	
	/**
	 * 调用照相机设置
	 */
	private void startCameraForSetting() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MethodUtil.uriSaveFromCamera returns the output Uri at index 0 and the file name at
		// index 1. EXTRA_OUTPUT makes the camera write the full image to that Uri.
		Object[] objects = MethodUtil.uriSaveFromCamera(this);
		Uri mUri = (Uri)objects[0];
		fName = String.valueOf( (objects[1]));
		intent.putExtra(MediaStore.EXTRA_OUTPUT,mUri);
        startActivityForResult(intent, RESULT_TAKE_PIC_CAMERA);
	}
	
	/**
	 * 调用相册选取图片
	 */
	private void startAlbumForSetting() {
		 // Picks a single image from the internal media store. The result is handled under
		 // RESULT_TAKE_PIC_ALBUM.
		 Intent intentImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		 intentImage.setType("image/*");
		 startActivityForResult(intentImage, RESULT_TAKE_PIC_ALBUM);
	}
	/**
	 * 显示大图查看
	 */
	private View.OnClickListener showImgClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view's tag holds the row position. A tag that is not numeric leaves -1, and
			// nothing opens.
			int position = -1;
			try {
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(position > - 1){
				Question question = questionList.get(position);
				String url = question.img_url.trim();
				if(!MethodUtil.isStringEmpty(url)){
					Intent intent = new Intent(QuestionDetailActivity.this,QuestionShowImgActivity.class);
					intent.putExtra("IMG_URL", url);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 重新发送请求图片点击事件
	 */
	private View.OnClickListener reSendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = -1;
			try {
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(position > - 1){
				Question question = questionList.get(position);
				// The local path decides how an entry is resent: the image path is uploaded again
				// under a new tag, the voice path goes through sendProblemByVoice, which re-tags
				// the entry itself, and anything else is resent as text.
				if(question.default_img_url != null){
					if(fileMap == null){
						fileMap = new HashMap<String, String>();
					}
					fileMap.put("content",question.default_img_url);
					String t = prepareForSend(2, null, question.default_img_url, null, null, true);
					sendProblemByImg(fileMap,question.default_img_url,t);
				}else if(question.default_voice_url != null){
					if(fileMap == null){
						fileMap = new HashMap<String, String>();
					}
					fileMap.put("content",question.default_voice_url);
					sendProblemByVoice(fileMap, question.default_voice_url, question.video_times,true);
				}else{
					String content = question.content;
					sendProblemByTxt(content, true);
				}
			}
		}
	};
	
	/**
	 * 设置回调相关的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RESULT_TAKE_PIC_CAMERA){//照相机调用开始
			 CLog.info(this, "requestCode == RESULT_TAKE_PIC_CAMERA");
			 if(resultCode == Activity.RESULT_OK){
					// The placeholder uses the camera file name as its local image. msg already
					// holds the tag and COMPRESS_IMAGE_SUCCESS, the code that handler passes to
					// onDataReadyForCompressSuccess.
					if(fName != null && fName.toString().length() > 0){
						String t = prepareForSend(2, null, fName, null, null, false);
						//直接上传该图片
						Message msg = new Message();
						msg.obj = t;
						msg.what = COMPRESS_IMAGE_SUCCESS;
						MethodUtil.getThumbImgUploadPath(QuestionDetailActivity.this, fName, null, handler, msg);
					}
			}else{
				CLog.info(this, "\t RESULT_TAKE_PIC_CAMERA error");
			}
		}else if(requestCode == RESULT_TAKE_PIC_ALBUM){//相册调用开始
			 CLog.info(this, "requestCode == RESULT_TAKE_PIC_ALBUM");
			 if(resultCode == Activity.RESULT_OK){
				if(data.getData() != null){
					Uri imgUri = data.getData();
					if (imgUri != null) {
						//直接上传该图片
						String t = prepareForSend(2, null, imgUri.toString(), null, null, false);
						String fName = MethodUtil.getRealFilePath(this, imgUri);
						Message msg = new Message();
						msg.obj = t;
						msg.what = COMPRESS_IMAGE_SUCCESS;
						MethodUtil.getThumbImgUploadPath(QuestionDetailActivity.this, fName, null, handler, msg);
					}
				}
			}else{
				CLog.info(this, "\t RESULT_TAKE_PIC_ALBUM error");
			}
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the back button's click, so the notification case returns to
        // MainActivity in the same way. The key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            if(backView!=null)backView.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }  
	
	/**
	 * Set by onScroll when the last row is visible, and cleared by onScrollStateChanged together
	 * with the adapter's bottom flag.
	 */
	private boolean isEnd = false;
	/**
	 * 为 adapter 设置在其他地方需要的时候进行页面刷新
	 *
	 */
	public interface NotifyDataForAdapter{
		/**
		 * The adapter calls this to have the list scroll to its last row.
		 */
		void notifyData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses any entry audio the adapter is playing.
		if(adapter != null){
			adapter.setMediaToPlayOrPause(false, 0);
		}
	}
}
