/*
 * Runs the registration screen for either an expert or a scholar, chosen by a boolean extra that
 * sets the title and which role-specific form section is shown. Tapping submit runs the phone,
 * password, code and remaining-field checks in a fixed order. The first failing check stops the
 * chain and points the user at that field; only when all pass are the trimmed fields sent through
 * AuthManager. Both the code request and the registration report back through the shared handler,
 * which closes the progress dialog and routes success by the JSON "resType" value. A successful
 * code request starts a one-second Timer countdown that locks the resend view, and a successful
 * registration returns the phone and password to the caller.
 */
package com.solvolia.twooranges.expert.activity.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;
import com.solvolia.twooranges.expert.view.dialog.WheelDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *专家或学子注册-录入详情页面！
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity {
	/**接口请求成功的消息标识*/
	private static final int GET_RESPONSE_SUCCESS = 10011;
	/**手机号的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_checkphoto_edittext)
	private EditText phoneEText;
	/**密码的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_setinfo_pwd_edittext)
	private EditText pwdEText;
	/**密码确认的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_setinfo_pwddouble_edittext)
	private EditText pwdDoubleEText;
	/**验证码的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_authcode_edittext)
	private EditText codeEText;
	/**真实姓名的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_truename_edittext)
	private EditText nameEText;
	/**专家或学子所在区域的省或直辖市的TextView*/
	@InjectViewFunction(idValue = R.id.reg_view_place_provice)
	private TextView provinceTextView;
	/**专家或学子所在区域的市区的TextView*/
	@InjectViewFunction(idValue = R.id.reg_view_place_city)
	private TextView cityTextView;
	/**学校的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_school_edittext)
	private EditText schoolEText;
	/**个人简介的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_user_info_edittext)
	private EditText userInfoEText;
	/**专家职业的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_work_edittext)
	private EditText workEText;
	/**专家擅长的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_goodat_edittext)
	private EditText goodAtTextView;
	/**所在学院的EditText*/
	@InjectViewFunction(idValue = R.id.reg_view_academy_edittext)
	private EditText academyEText;
	/**页面标题*/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleTxtView;
	/**提交按钮*/
	@InjectViewFunction(idValue = R.id.reg_view_submit_btn)
	private Button submitBtn;
	/**获取验证码再次发送按钮*/
	@InjectViewFunction(idValue = R.id.reg_view_getcode_resend_txt)
	private TextView reSendTextView;
	/**返回按钮*/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	/**学子填写内容的布局*/
	@InjectViewFunction(idValue = R.id.reg_view_scholar_reg_lin)
	private LinearLayout scholarAloneLayout;
	/**专家填写内容的布局*/
	@InjectViewFunction(idValue = R.id.reg_view_expert_reg_lin)
	private LinearLayout expertAloneLayout;
	/**页面的ScrollView*/
	@InjectViewFunction(idValue = R.id.reg_view_scrollview)
	private ScrollView scrollView;
	
	/**
	 * Current resend countdown; reSendCodeBackFunction cancels any earlier one before creating a
	 * new one, and onDestroy cancels it.
	 */
	private Timer timer;
	/**发送验证码的间隙，默认60秒*/
	private int lostTime = 60;
	/**区分当前页面是用于专家注册还是学子注册的标识变量，初始默认为专家注册，true表示专家，false表示学子*/
	private boolean isExpertOrScholar = true;
	/**省的索引*/
	private int pIndex = 0;
	/**省下面市区的索引*/
	private int cIndex = 0;
	
	/**处理接口返回结果的Handler*/
	private final Handler handler = new Handler() {

		// Receives results from both network callbacks on the thread that created it, which is the
		// activity's construction thread because the no-argument Handler binds to that thread's
		// Looper.
		@Override
		public void handleMessage(Message msg) {
			// Closing the dialog before the switch means the spinner opened by reSendCode or
			// register goes away whether the message is a success, an error text or a request
			// failure.
			ProgressDialog.cancel();
			switch (msg.what) {
			case GET_RESPONSE_SUCCESS:
				// The success path passes msg.obj on, and onDataReadyForProcessData casts it to
				// JSONObject, so this message must carry the response JSON.
				onDataReadyForProcessData(msg.obj);
				break;
			case 20001:
				// Messages with what 20001 carry an error object whose toString() text is shown to
				// the user.
				onDataReadyForErrorMessage(msg.obj);
				break;
			case 20002:
				// 20002 is sent by both handleError callbacks when the request itself fails, and
				// it gets a generic localized error toast.
				MethodUtil.showToast(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.request_error));
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**重新发送验证码按钮点击事件监听器*/
	private OnClickListener reSendClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// A resend is only attempted for a phone number that passes the same check submit
			// uses; on failure the user gets the phone error feedback instead.
			if(checkPhoneETxt(RegisterActivity.this.getResources())){
				reSendCode(phoneEText.getText().toString().trim());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the injection call, because the annotated fields are
		// resolved from view ids in this content view.
		setContentView(R.layout.activity_register);
		// 根据注解注入各个View
		MethodUtil.autoInjectAllField(this);
		
		// initInstance must run before initView, since initView reads isExpertOrScholar to pick
		// the title and visible section.
		initInstance();
		initView();
	}
	/**初始化页面数据*/
	private void initInstance(){
		Bundle pageData = this.getIntent().getExtras();
		if(pageData != null){
			// With no extras, or no such key, the flag keeps the expert default of true.
			this.isExpertOrScholar = pageData.getBoolean("ISEXPERTORSCHOLAR", true);
		}
	}
	/**初始化页面*/
	private void initView(){
		//设置页面标题根据不同的数据来变化
		titleTxtView.setText(this.isExpertOrScholar ? R.string.act_reg_title_expert : R.string.act_reg_title_scholar);
		//根据不同注册标识，显示不同的内容
		scholarAloneLayout.setVisibility(this.isExpertOrScholar ? View.GONE : View.VISIBLE);
		// The two sections always have opposite visibility, so exactly one role's extra fields is
		// shown.
		expertAloneLayout.setVisibility(!this.isExpertOrScholar ? View.GONE : View.VISIBLE);
		//为各个View设置点击监听事件
		this.setViewClickListener();
	}
	/**为各个View设置点击监听事件*/
	private void setViewClickListener(){
		//返回按钮监听事件
		this.backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				RegisterActivity.this.finish();// 返回到上一页面！
			}
		});
		//省份选择View的监听事件
		this.provinceTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The picker opens at the last chosen indexes, so reopening it starts on the
				// previous selection (0,0 the first time). Its callback updates both labels and
				// both indexes together.
				WheelDialog wheelDialog = new WheelDialog(RegisterActivity.this, new WheelDialog.WheelDataListener() {
					
					@Override
					public void dataClick(String province_name, String city_name,
							int p_index, int c_index) {
						RegisterActivity.this.provinceTextView.setText(province_name);
						RegisterActivity.this.cityTextView.setText(city_name);
						RegisterActivity.this.pIndex = p_index;
						RegisterActivity.this.cIndex = c_index;
					}
				}, pIndex, cIndex);
				wheelDialog.show();
			}
		});
		//市区选择View的监听事件，与省份共用选择对话框
		this.cityTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// City has no picker of its own; clicking it opens the same province dialog.
				provinceTextView.performClick();
			}
		});
		//获取验证码按钮的点击事件
		reSendTextView.setOnClickListener(reSendClickListener);
		//提交按钮的点击监听事件
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The checks nest so each runs only if the previous one passed, and a failed check
				// has already shown its own toast and focus change.
				Resources resources = RegisterActivity.this.getResources();
				//检测当前填写的手机号的合法性
				if(checkPhoneETxt(resources)){
					CLog.error(RegisterActivity.this, "手机号输入通过验证！");
					//检测当前填写的密码与确认密码的合法性
					if(checkPwdAndDoubleETxt(resources)){
						CLog.error(RegisterActivity.this, "密码输入通过验证！");
						//检测当前填写的验证码的合法性
						if(checkCodeETxt(resources)){
							CLog.error(RegisterActivity.this, "验证码输入通过验证！");
							//检测当前填写的区域内容的合法性
							if(checkAreaETxt(resources)){
								CLog.error(RegisterActivity.this, "其它输入通过验证！");
								//所有验证通过之后，执行注册
								doRegisterFunction();
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 检测当前填写的手机号的合法性
	 * @param resources 语言信息类
	 * */
	private boolean checkPhoneETxt(Resources resources){
		//return boolean 检测结果，初始为true
		boolean is = true;
		//首先检测手机号是否为空
		if(MethodUtil.getTextIsNullOrLengthIsZero(this.phoneEText)){
			is = doForViewToChange(phoneEText, resources.getString(R.string.reg_write_phone_null_failed));
		}else{//不为空时，再次检测手机号的合法性！
			String phoneTxt = phoneEText.getText().toString().trim();
			boolean isPhoneValid = false;
			// Accepts exactly 11 characters after trimming that MethodUtil.isNumeric approves; a
			// 10- or 12-digit entry fails with the input error.
			if(phoneTxt.length() == 11 && MethodUtil.isNumeric(phoneTxt)){
				isPhoneValid = true;
			}
			if(!isPhoneValid){
				is = doForViewToChange(phoneEText, resources.getString(R.string.reg_write_phone_input_failed));
			}
		}
		return is;
	}
	/**
	 * 检测当前填写的密码与确认密码的合法性
	 * @param resources 语言信息类
	 * */
	private boolean checkPwdAndDoubleETxt(Resources resources){
		//return boolean 检测结果，初始为true
		boolean is = true;
		//首先检测密码框内容是否为空
		if(MethodUtil.getTextIsNullOrLengthIsZero(this.pwdEText)){
			is = doForViewToChange(pwdEText, resources.getString(R.string.reg_write_pwd_null_failed));
		}else{//不为空时，再去密码的长度合法性！
			String pwdTxt = pwdEText.getText().toString().trim();
			boolean isLengthValid = false;
			// Length must be between 6 and 10 inclusive after trimming. For a 5-character password
			// the confirm field is never examined and the length error is shown instead. For a
			// valid length, an empty or different confirmation gives the confirm error.
			if(pwdTxt.length() <= 10 && pwdTxt.length() >= 6){
				isLengthValid = true;
				//再去检测确认密码的合法性
				if(MethodUtil.getTextIsNullOrLengthIsZero(this.pwdDoubleEText) || !pwdTxt.equals(this.pwdDoubleEText.getText().toString().trim())){
					is = doForViewToChange(pwdDoubleEText, resources.getString(R.string.reg_write_pwddouble_input_failed));
				}
			}
			// Only reached when the length is out of range, so it never overwrites a failure
			// already set by the confirmation check.
			if(!isLengthValid){
				is = doForViewToChange(pwdEText, resources.getString(R.string.reg_write_pwd_input_failed));
			}
		}
		return is;
	}
	/**
	 * 检测当前填写的验证码的合法性
	 * @param resources 语言信息类
	 * */
	private boolean checkCodeETxt(Resources resources){
		//return boolean 检测结果，初始为true
		boolean is = true;
		//首先检测验证码内容是否为空
		if(MethodUtil.getTextIsNullOrLengthIsZero(this.codeEText)){
			is = doForViewToChange(codeEText, resources.getString(R.string.reg_write_code_null_failed));
		}
		return is;
	}
	/**
	 * 检测当前填写的关于区域内容的合法性
	 * @param resources 语言信息类
	 * */
	private boolean checkAreaETxt(Resources resources){
		//return boolean 检测结果，初始为true
		boolean is = true;
		//首先检测真实姓名内容是否为空--姓名
		if(MethodUtil.getTextIsNullOrLengthIsZero(this.nameEText)){
			is = doForViewToChange(nameEText, resources.getString(R.string.reg_write_truename_null_failed));
		}else{//省份为空时提示，并弹出省市选择框
			// The province label is a TextView, not an EditText, so doForViewToChange cannot be
			// used. The user instead gets a toast and the keyboard is hidden before the picker
			// opens. City is not checked separately because only the picker callback sets it,
			// together with the province.
			if(MethodUtil.getTextIsNullOrLengthIsZero(this.provinceTextView)){
				MethodUtil.showToast(this, resources.getString(R.string.reg_write_place_null_failed));
				MethodUtil.hideSoftInput(userInfoEText);
				provinceTextView.performClick();
				is = false;
			}else{
				if(MethodUtil.getTextIsNullOrLengthIsZero(this.schoolEText)){//学校
					is = doForViewToChange(schoolEText, resources.getString(R.string.reg_write_school_null_failed));
				}else{
					if(MethodUtil.getTextIsNullOrLengthIsZero(this.userInfoEText)){//个人简介
						is = doForViewToChange(userInfoEText, resources.getString(R.string.reg_write_info_null_failed));
					}else{
						// School and profile are required for both roles. Experts must also fill
						// occupation then specialty, and scholars must fill academy; fields of the
						// hidden section are not checked.
						if(this.isExpertOrScholar){//专家,职业--工作
							if(MethodUtil.getTextIsNullOrLengthIsZero(this.workEText)){
								is = doForViewToChange(workEText, resources.getString(R.string.reg_write_work_null_failed));
							}else{//专家擅长领域
								if(MethodUtil.getTextIsNullOrLengthIsZero(this.goodAtTextView)){
									is = doForViewToChange(goodAtTextView, resources.getString(R.string.reg_write_goodat_null_failed));
								}
							}
						}else{//学子学院
							if(MethodUtil.getTextIsNullOrLengthIsZero(this.academyEText)){
								is = doForViewToChange(academyEText, resources.getString(R.string.reg_write_academy_null_failed));
							}
						}
					}
				}
			}
		}
		return is;
	}
	/**
	 * 检测不通过时的显示操作
	 * @param view 需要提示的EditText
	 * @param str 需要提示的字符串
	 * */
	private boolean doForViewToChange(EditText view, String str){
		// Gives the user feedback on a failed field: hides the keyboard, shows the message, moves
		// the cursor to the end of the current text, refocuses the field and reopens the keyboard.
		MethodUtil.hideSoftInput(view);
		MethodUtil.showToast(this, str);
		int len = view.getText().toString().length();
		view.clearFocus();
		view.setSelection(len);
		view.requestFocus(len);
		this.scrollView.scrollTo(view.getScrollX(), -50);
		MethodUtil.showSoftInput(view);
		// Always false, so each check can write `is = doForViewToChange(...)` to record the
		// failure and show the feedback in one step.
		return false;
	}
	/**执行注册功能请求*/
	private void doRegisterFunction(){
		//获取手机号
		String phoneNumStr = this.phoneEText.getText().toString().trim();
		//获取密码
		String pwdStr = this.pwdEText.getText().toString().trim();
		//获取验证码
		String codeStr = this.codeEText.getText().toString().trim();
		//获取真实姓名
		String nameStr = this.nameEText.getText().toString().trim();
		//获取省份
		String proStr = this.provinceTextView.getText().toString().trim();
		//获取市
		String cityStr = this.cityTextView.getText().toString().trim();
		//获取学校
		String schoolStr = this.schoolEText.getText().toString().trim();
		//获取个人简介
		String descStr = this.userInfoEText.getText().toString().trim();
		//获取职业
		String workStr = this.workEText.getText().toString().trim();
		//获取擅长领域
		String goodAtStr = this.goodAtTextView.getText().toString().trim();
		//获取学院
		String academyStr = this.academyEText.getText().toString().trim();
		//执行注册功能请求
		register(phoneNumStr, pwdStr, codeStr, nameStr, proStr, cityStr, 
				schoolStr, descStr, workStr, goodAtStr, academyStr, this.isExpertOrScholar ? "0" : "1");
	}
	/**
	 * 重新发送获取验证码
	 * @param phoneNum 手机号
	 * */
	private void reSendCode(String phoneNum){
		CLog.info(this, "reSendCode !");
		// The dialog opened here stays up until the handler receives a message and closes it.
		ProgressDialog.show(this, false, true);
		new AuthManager().getCode(phoneNum, "0", new IJSONResponseCallback() {

			@Override
			public void handleResponse(JSONObject json) {
				// The 0 passed before GET_RESPONSE_SUCCESS matches case 0 of the resType switch,
				// which routes this reply to reSendCodeBackFunction. Note that here the expected
				// "errno" value is the int 0, while register passes the string "0".
				MethodUtil.SetMessageToSend(RegisterActivity.this, "errno",
						0, json, handler, 0, GET_RESPONSE_SUCCESS);
			}

			@Override
			public void handleError(int code) {
				handler.sendEmptyMessage(20002);
			}
		}, this,false);
	}
	/**
	 * 注册功能请求
	 * @param phoneNum 手机号
	 * @param pwd 密码
	 * @param code 验证码
	 * @param name 姓名
	 * @param privince 省
	 * @param city 市
	 * @param school 学校
	 * @param desc 个人简介
	 * @param job expert时专家的工作领域
	 * @param GoodFields expert时专家擅长的领域
	 * @param academy scholar时学子就读的学院
	 * @param type 0 ：专家，1：学子
	 * */
	private void register(String phoneNum, String pwd,String code,String name,String privince,String city,
			String school,String desc,String job,String GoodFields,String academy,String type){
		// Same pattern as reSendCode; the 1 passed to SetMessageToSend below matches case 1 of the
		// resType switch, which leads to registerBackFunction.
		ProgressDialog.show(this, false, true);
		new AuthManager().register(phoneNum, pwd, code, name, privince, city, 
				school, desc, job, GoodFields, academy, type, 
				new IJSONResponseCallback() {

			@Override
			public void handleResponse(JSONObject json) {
				MethodUtil.SetMessageToSend(RegisterActivity.this, "errno",
						"0", json, handler, 1, GET_RESPONSE_SUCCESS);
			}

			@Override
			public void handleError(int code) {
				handler.sendEmptyMessage(20002);
			}
		}, this,false);
	}
	/**
	 * 通过handler异步请求，在接口返回数据之时，由该方法统一处理该数据
	 * @param obj 返回的数据，一般是JSONObject类型
	 * */
	private void onDataReadyForProcessData(Object obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// optInt yields 0 when "resType" is missing or not numeric, so such a response is
				// handled as a code resend.
				JSONObject jsonObject = (JSONObject) obj;
				int type = jsonObject.optInt("resType");
				switch (type) {
				case 0: //再次获取验证码
					reSendCodeBackFunction(jsonObject);
					break;
				case 1: //注册
					registerBackFunction();
					break;
				default:
					break;
				}
			}
		});
	}
	/**重新发送验证码，后的回调*/
	private void reSendCodeBackFunction(JSONObject jsonObject){
		//重新发送之后，设置第一时间让按钮不可用
		reSendTextView.setText(String.format(getResources().getString(R.string.reg_reg_code_reget), "60"));
		// The view is locked by restyling it grey and removing its click listener. The listener is
		// only reattached when the countdown reaches zero.
		reSendTextView.setTextAppearance(this, R.style.text_style_font15_noresend_grey);
		reSendTextView.setBackgroundResource(R.drawable.send_code_bg);
		reSendTextView.setOnClickListener(null);
		// Cancelling the old timer keeps two countdowns from decrementing lostTime at the same
		// time.
		if (timer != null) {
            timer.cancel();
            timer = null;
        }
		timer = new Timer();
		// The first tick runs immediately (delay 0) and then every 1000 ms. The label therefore
		// changes from the initial "60" to 59 at once.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the countdown and all view changes
				// are posted to the handler's thread.
				handler.post(new Runnable() {
					public void run() {
						lostTime --;
						// True when lostTime has just reached 0. Starting at 60, this is the 60th
						// tick, about 59 seconds after the request succeeded.
						if(lostTime-1 == -1){
							reSendTextView.setOnClickListener(reSendClickListener);
							reSendTextView.setText(R.string.reg_reg_code_get);
							reSendTextView.setTextAppearance(RegisterActivity.this, R.style.text_style_font15_resend_blue);
							reSendTextView.setBackgroundResource(R.drawable.register_blue_bg);
							// Resetting to 60 before cancelling makes the next countdown start
							// from a full minute.
							lostTime = 60;
							timer.cancel();
						}else{
							reSendTextView.setText(String.format(getResources().getString(R.string.reg_reg_code_reget), String.valueOf(lostTime)));
						}
					}
					});
				}
			}, 0, 1000);
		MethodUtil.showToast(this, getResources().getString(R.string.reg_reg_code_get_success));
		// After the code is sent, focus moves to the code field so the user can type it straight
		// away.
		codeEText.requestFocus();
	}
	/**注册请求的回调*/
	private void registerBackFunction(){
		MethodUtil.showToast(this, getString(R.string.reg_success));
		//携带注册之后的手机号和密码回传到登录页面！
		Intent intent = new Intent();
		// The phone number and password go back to the calling activity as the USERNAME and
		// PASSWORD extras with RESULT_OK. The activity then finishes.
		intent.putExtra("USERNAME", phoneEText.getText().toString().trim());
		intent.putExtra("PASSWORD", pwdEText.getText().toString().trim());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	/**
	 * 通过handler异步请求，在接口返回错误提示信息之时，由该方法统一处理该错误信息
	 * @param obj 返回的错误信息，一般是String类型
	 * */
	private void onDataReadyForErrorMessage(Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows whatever text the error object produces, so the server-side message
				// reaches the user unchanged.
				MethodUtil.showToast(RegisterActivity.this, obj.toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks are posted to update the views of a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
	}
}
