/*
 * Two-step password recovery. With pageType 0 the user enters a phone number and a verification
 * code: the resend link requests a code, and submit checks the pair with the server. With pageType
 * 1 the phone and code fields are hidden, and submit resets the password after a twice-typed entry
 * is checked. Each request shows a progress dialog, and its callback posts to handler, which
 * cancels the dialog and, on success, dispatches on the response's resType: 0 to the resend
 * handler, 1 to the code-check handler, 2 to the reset handler. These match the numbers each
 * request passes to SetMessageToSend. pageType is read by the back button, submit and
 * setPageByType, while timer and lostTime drive a resend countdown that onDestroy stops.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;
import com.solvolia.twooranges.expert.view.dialog.SureSimpleDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 类描述：找回密码界面<br/>
 */
@SuppressLint("HandlerLeak")
public class ForgetActivity extends Activity {

	// 获取服务端返回的数据后的回调
	private static final int GET_RESPONSE_SUCCESS = 10011;

	@InjectViewFunction(idValue = R.id.forget_view_scrollview)
	private ScrollView scrollView;
	// 返回
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	// 页面title
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	// 重新获取验证码按钮
	@InjectViewFunction(idValue = R.id.forget_view_getcode_resend_txt)
	private TextView reSendTextView;
	// 下一步或者确定按钮
	@InjectViewFunction(idValue = R.id.forget_view_submit_btn)
	private Button submitBtn;
	
	// 第一步，手机和验证码布局
	// 手机号码的输入框
	@InjectViewFunction(idValue = R.id.forget_view_checkphoto_edittext)
	private EditText phoneEText;
	// 验证码的输入框
	@InjectViewFunction(idValue = R.id.forget_view_authcode_edittext)
	private EditText codeEText;
	// 手机和验证码的整体布局
	@InjectViewFunction(idValue = R.id.forget_view_checkphoto_lin)
	private LinearLayout phoneLinLayout;
	// 验证码的整体布局
	@InjectViewFunction(idValue = R.id.forget_view_authcode_lin)
	private RelativeLayout codeLinLayout;
	
	// 第二步，修改密码的布局
	// 密码输入框
	@InjectViewFunction(idValue = R.id.forget_view_setinfo_pwd_edittext)
	private EditText pwdEText;
	// 再次输入密码输入框
	@InjectViewFunction(idValue = R.id.forget_view_setinfo_pwddouble_edittext)
	private EditText pwdDoubleEText;
	// 输入密码的布局
	@InjectViewFunction(idValue = R.id.forget_view_inputpwd_lin)
	private LinearLayout pwdSetLinLayout;
	// 输入密码
	@InjectViewFunction(idValue = R.id.forget_view_setinfo_pwd_new_txt)
	private TextView pwdInfoTextView;
	
	// 倒计时控件
	private Timer timer;
	// 倒计时时间 , 初始时间为60S
	private int lostTime = 60;
	// 页面的类型：0：发送验证码和校验验证码；1：设置密码
	private int pageType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// Must precede initView, whose listener setup and text assignment dereference the injected
		// views.
		MethodUtil.autoInjectAllField(this);
		initView();
	}

	/**
	 * 方法描述：初始化页面<br/> 
	 */
	private void initView() {
		
		// 设置点击事件
		setViewClickListener();
		
		// 设置页面数据
		pwdInfoTextView.setText(R.string.reg_reg_pwd_new);
		
		// 选择对应的页面
		setPageByType();
	}

	/**
	 * 方法描述：设置点击事件监听<br/> 
	 */
	private void setViewClickListener() {
		// 点击返回
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On step 1, back returns to step 0 rather than closing, and the typed phone and
				// code are kept.
				if (pageType == 1) {
					pageType = 0 ;
					setPageByType();
				} else {
					finish();
				}
			}
		});
		
		// 点击重新获取验证码
		reSendTextView.setOnClickListener(reSendClickListener);
		
		// 点击下一步或者确定
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手机号码的校验
				boolean flag = checkPhoneETxt(getResources());
				// 判断合法性
				if (!flag) {
					return;
				}
				// 判断合法性
				if (pageType == 0 && !checkCodeETxt(getResources())) {
					return ;
				}
				if (pageType == 1 && !checkPwdAndDoubleETxt(getResources())) {
					return ;
				}
				
				// 校验验证码或者重设密码
				if (pageType == 0) {
					String phone = phoneEText.getText().toString();
					String code = codeEText.getText().toString();
					checkCode(phone, code);
				} else {
					// 隐藏键盘
					MethodUtil.hideSoftInput(ForgetActivity.this);
					reSetPwd();
				}
			}
		});
	}
	
	/**
	 * 方法描述：根据类型不同，切换对应的页面<br/> 
	 */
	private void setPageByType() {
		// For pageType 1: reset title, confirm label, phone and code layouts GONE, password layout
		// VISIBLE; pageType 0 gives the reverse.
		titleView.setText(pageType == 0 ? R.string.act_find_title : R.string.act_re_pwd_title);
		submitBtn.setText(pageType == 0 ? R.string.act_find_next : R.string.act_find_sure);
		phoneLinLayout.setVisibility(pageType == 1 ? View.GONE : View.VISIBLE);
		pwdSetLinLayout.setVisibility(pageType == 0 ? View.GONE : View.VISIBLE);
		codeLinLayout.setVisibility(pageType == 1 ? View.GONE : View.VISIBLE);
		MethodUtil.showSoftInput(pwdEText);
	}
	
	// 校验手机
	private boolean checkPhoneETxt(Resources resources) {
		boolean flag = true;
		// 判断是否为空
		if (MethodUtil.getTextIsNullOrLengthIsZero(phoneEText)) {
			flag = doForViewToChange(phoneEText,
					resources.getString(R.string.reg_write_phone_null_failed));
		} else {
			String phoneTxt = phoneEText.getText().toString().trim();
			// Runs on the trimmed text. A 10-character entry fails the length test; exactly 11
			// characters must also pass MethodUtil.isNumeric.
			if (phoneTxt.length() != 11 || !MethodUtil.isNumeric(phoneTxt)) {
				flag = doForViewToChange(phoneEText,
						resources.getString(R.string.reg_write_phone_input_failed));
			}
		}
		return flag;
	}
	
	// 校验密码和重复密码
	private boolean checkPwdAndDoubleETxt(Resources resources) {
		boolean flag = true;
		// 判断是否为空
		if (MethodUtil.getTextIsNullOrLengthIsZero(pwdEText)) {
			flag = doForViewToChange(pwdEText, resources.getString(R.string.reg_write_pwd_null_failed));
		} else {
			String pwdTxt = pwdEText.getText().toString().trim();
			// Bounds are inclusive on the trimmed text: 5 characters fail, 6 and 20 pass, 21 fail.
			if (pwdTxt.length() > 20 || pwdTxt.length() < 6) {
				flag = doForViewToChange(pwdEText, resources.getString(R.string.reg_write_pwd_input_failed));
			} else {
				// An empty confirmation and a mismatch both report on pwdDoubleEText. The
				// comparison is between trimmed values.
				if (MethodUtil.getTextIsNullOrLengthIsZero(pwdDoubleEText) ||
						!pwdTxt.equals(pwdDoubleEText.getText().toString().trim())) {
					flag = doForViewToChange(pwdDoubleEText,
							resources.getString(R.string.reg_write_pwddouble_input_failed));
				}
			}
		}
		return flag;
	}
	
	// 校验验证
	private boolean checkCodeETxt(Resources resources) {
		boolean flag = true;
		// 判断是否为空
		if (MethodUtil.getTextIsNullOrLengthIsZero(codeEText)) {
			// Only emptiness is checked here; any non-empty code goes to the checkCode request.
			flag = doForViewToChange(codeEText, resources.getString(R.string.reg_write_code_null_failed));
		}
		return flag;
	}
	
	/**
	 * 功能描述：显示提示，同时控件获取焦点<br/>
	 */
	private boolean doForViewToChange(EditText view, String str) {
		// 1.显示键盘
		MethodUtil.showSoftInput(view);
		// 2.显示toast
		MethodUtil.showToast(ForgetActivity.this, str);
		// 3.获取长度并设置光标
		int len = view.getText().toString().length();
		// Clearing focus first lets focus move to the failing field even if it already had focus,
		// with the cursor placed at the end of its text.
		view.clearFocus();
		view.setSelection(len);
		view.requestFocus(len);
		// ScrollView clamps the negative y, so this scrolls to the top of the form.
		scrollView.scrollTo(view.getScrollX(), -50);
		// Always false, so callers can assign the result straight to their flag.
		return false;
	}
	
	/**
	 * Held in a field so reSendCodeBackFunction can detach it during the countdown and reattach
	 * the same instance afterwards.
	 */
	private View.OnClickListener reSendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// 手机号码校验
			boolean flag = checkPhoneETxt(getResources());
			// 判断合法性
			if (!flag) {
				return ;
			}
			
			// 重新获取验证码
			reSendCode(phoneEText.getText().toString().trim());
		}
	};
	
	/**
	 * 方法描述：重新发送验证码<br/> 
	 */
	private void reSendCode(String phone) {
		// 1.加载loading
		CLog.info(ForgetActivity.this, "reSendCode !");
		ProgressDialog.show(ForgetActivity.this, false, true);
		// 2.开始请求数据
		new AuthManager().getCode(phone, "1",
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject response) {
						// The 0 here matches case 0 in onDataReadyForProcessData.
						MethodUtil.SetMessageToSend(ForgetActivity.this, "errno", 0, response,
								handler, 0, GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int errno) {
						// errno is ignored; every request failure shows the same request_error
						// toast.
						handler.sendEmptyMessage(20002);
					}
				}, ForgetActivity.this, false);
	}
	
	/**
	 * 方法描述：校验验证和手机号码<br/> 
	 */
	private void checkCode(String phone , String code) {
		// 1.加载loading
		CLog.info(ForgetActivity.this, "checkCode !");
		ProgressDialog.show(ForgetActivity.this, false, true);
		// 2.开始请求数据
		new AuthManager().checkCode(phone, code,
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject response) {
						// The 1 here matches case 1 in onDataReadyForProcessData, which advances
						// to the password step.
						MethodUtil.SetMessageToSend(ForgetActivity.this, "errno", 0, response,
								handler, 1, GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int errno) {
						handler.sendEmptyMessage(20002);
					}
				}, ForgetActivity.this, false);
	}
	
	/**
	 * 方法描述：重设密码<br/> 
	 */
	private void reSetPwd() {
		// 1.加载loading
		ProgressDialog.show(ForgetActivity.this, false, true);
		// 2.开始请求数据
		String phone = phoneEText.getText().toString();
		String pwd = pwdEText.getText().toString();
		new AuthManager().resetPwd(phone, pwd,
				new IJSONResponseCallback() {

					@Override
					public void handleResponse(JSONObject response) {
						// The 2 here matches case 2, which handles a completed reset.
						MethodUtil.SetMessageToSend(ForgetActivity.this, "errno", "0", response,
								handler, 2, GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int errno) {
						handler.sendEmptyMessage(20002);
					}
				}, ForgetActivity.this, false);
	}
	
	// 异步加载数据
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cancelled before the switch, so the dialog is dismissed for every message, including
			// unknown what values.
			ProgressDialog.cancel();
			switch (msg.what) {
			// 数据请求完毕
			case GET_RESPONSE_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			// 服务端返回错误信息
			case 20001:
				onDataReadyForErrorMessage(msg.obj);
				break;
			// 请求失败
			case 20002:
				MethodUtil.showToast(ForgetActivity.this,
						getResources().getString(R.string.request_error));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 验证验证码和手机时，数据显示函数 , 修改密码成功之后的回调函数
	private void onDataReadyForProcessData(final Object obj) {
		// handler was built on the activity's main thread, so this message is already handled
		// there and the Runnable runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject dataJson = (JSONObject) obj;
				// 1.对数据类型进行判断
				int type = dataJson.optInt("resType");
				switch (type) {
				case 0 :
					reSendCodeBackFunction();
					break;
				case 1:
					inputPhoneAndCodeBackFunction();
					break;
				case 2:
					reSetPwdSuccessFunction();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 方法描述：验证码重新获取的函数处理<br/> 
	 */
	private void reSendCodeBackFunction() {
		// 1.隐藏验证码的重发按钮，设置60秒的时间
		reSendTextView.setText(String.format(
				getResources().getString(R.string.reg_reg_code_reget), "60"));
		reSendTextView
				.setTextAppearance(ForgetActivity.this, R.style.text_style_font15_noresend_grey);
		reSendTextView.setBackgroundResource(R.drawable.send_code_bg);
		// With the listener removed, no new code can be requested while the countdown runs.
		reSendTextView.setOnClickListener(null);

		// 2.设置定时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// TimerTask runs on the timer's own thread, so each tick posts its view updates through
		// handler to the main thread. The delay is 0 and the period 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 3.在定时器中，重新获取按钮进行复位
						lostTime = lostTime - 1;
						// True when lostTime reaches 0. Starting at 60, the first tick fires at
						// once and shows 59; the 60th tick, about 59 seconds later, resets the
						// link. lostTime is restored to 60 only here, and that holds because the
						// resend listener stays detached until this branch runs.
						if (lostTime - 1 == -1) {
							// 复位数据
							reSendTextView.setOnClickListener(reSendClickListener);
							reSendTextView.setText(R.string.reg_reg_code_get);
							reSendTextView.setTextAppearance(
									ForgetActivity.this, R.style.text_style_font15_resend_blue);
							reSendTextView.setBackgroundResource(R.drawable.register_blue_bg);
							lostTime = 60;
							// Stops further ticks. timer keeps pointing at the cancelled Timer,
							// and a second cancel from onDestroy has no effect.
							timer.cancel();
						} else {
							reSendTextView.setText(String.format(
									getResources().getString(R.string.reg_reg_code_reget),
									String.valueOf(lostTime)));
						}
					}
				});
			}
		}, 0, 1000);
		
		// 发送成功
		doForViewToChange(codeEText, getString(R.string.reg_reg_code_get_success));
	}
	
	/**
	 * 方法描述：验证码和手机正确后的函数<br/> 
	 */
	private void inputPhoneAndCodeBackFunction() {
		// Reached only after the server accepts the code; the phone and code fields keep their
		// text for a back press.
		pageType = 1;
		setPageByType();
	}

	/**
	 * 方法描述：修改密码成功后，返回数据进行的函数<br/> 
	 */
	private void reSetPwdSuccessFunction() {
		// 1.判断是否替换本地的存储信息
		String pref_name = (String) MethodUtil.getOrSaveDataToSQLLite(
				ForgetActivity.this, "pref_is_login_name", null, "get", "", "");
		// The stored password is replaced only when the saved login name equals the untrimmed
		// phone text just reset.
		if (pref_name.equals(phoneEText.getText().toString())) {
			MethodUtil.getOrSaveDataToSQLLite(ForgetActivity.this,
					"pref_is_login_pwd", pwdEText.getText().toString(), "set", "", "");
		}
		
		// 2.弹出对话框
		SureSimpleDialog sureSimpleDialog = new SureSimpleDialog(
				ForgetActivity.this, getString(R.string.find_pwd_success),
				getString(R.string.find_pwd_re_login), null);
		sureSimpleDialog.show();
		
		// 3.设置按钮事件
		sureSimpleDialog.setSureButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1.回传数据
				Intent intent = new Intent();
				// The result carries the trimmed phone and the trimmed new password under USERNAME
				// and PASSWORD.
				intent.putExtra("USERNAME", phoneEText.getText().toString().trim());
				intent.putExtra("PASSWORD", pwdEText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 方法描述：加载数据失败后的弹窗<br/> 
	 */
	private void onDataReadyForErrorMessage(final Object obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows the object carried by a 20001 message in its string form.
				MethodUtil.showToast(ForgetActivity.this, obj.toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks post view updates after destruction. Messages
		// already queued on handler are not removed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
