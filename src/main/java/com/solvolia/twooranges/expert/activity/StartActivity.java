/*
 * Login screen that also runs the startup update check and starts PushService. Opened with the
 * UPDATE_SYSTEM extra, it first shows an update dialog: confirm installs an APK that is already
 * downloaded, and cancel records the refusal in the application object. Otherwise it requests the
 * server version and starts UpdateService if that version is newer than the installed versionName.
 * setViewToShow then logs in on its own when credentials are saved, and wires the form. Replies go
 * through MethodUtil.SetMessageToSend to the handler and are routed by resType; a successful login
 * saves the credentials, stores the Member and opens MainActivity.
 */
package com.solvolia.twooranges.expert.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.register.ChooseIdentityActivity;
import com.solvolia.twooranges.expert.activity.register.ForgetActivity;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.AuthManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.push.PushService;
import com.solvolia.twooranges.expert.util.update.UpdateService;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.io.File;
import java.math.BigInteger;

import org.json.JSONObject;

public class StartActivity extends Activity {

	@InjectViewFunction(idValue = R.id.act_start_login_name_etext)
	private EditText phoneEditText;
	@InjectViewFunction(idValue = R.id.act_start_login_pwd_etext)
	private EditText pwdEditText;
	@InjectViewFunction(idValue = R.id.act_start_login_forget_pwd)
	private TextView forgetTxtView;
	@InjectViewFunction(idValue = R.id.act_start_login_btn)
	private Button loginBtn;
	@InjectViewFunction(idValue = R.id.act_start_reg_btn)
	private Button regBtn;
	
	/**
	 * Set from the UPDATE_SYSTEM extra. In initView it chooses between the update dialog and the
	 * version request.
	 */
	private boolean is_update = false;
	
	private static final int GET_RESPONSE_DATA_SUCCESS = 10010;
	private static final int COMMON_ERROR_MSG = 20001;
	private static final int NET_ERROR_MSG = 20002;
	/**
	 * resType tags: COMMON_TYPE marks login replies and READY_TYPE marks version replies.
	 */
	private static final int COMMON_TYPE = 0;
	private static final int READY_TYPE = 1;
	/**
	 * Does not cancel the progress dialog itself; the login success path and both error handlers
	 * do.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case COMMON_ERROR_MSG:
				onDataReadyForErrorMessage(msg.obj);
				break;
			case NET_ERROR_MSG:
				onDataReadyForErrorMessage();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		MethodUtil.autoInjectAllField(this);

		initInstance();
		initView();
		
		// Started on every creation of this activity, before any login.
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
		
		
	}

	private void initInstance() {
		Bundle pageData = this.getIntent().getExtras();
		if (pageData != null) {
			is_update = pageData.getBoolean("UPDATE_SYSTEM", false);
		}
	}
	
	private void initView() {
		
		// The update branch does not call get_version, so this launch skips the version check.
		if (is_update) {
			String desc = ((TwoOrangesExpertApplication) getApplication()).getVersionDesc();
			
			MethodUtil.showUpdateDialog(this, desc, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File updateDir = null;
					File updateFile = null;
					// The APK is expected at twoorangesexpert/download/TwoOrangesExpert.apk under
					// external storage. ACTION_VIEW with the package-archive MIME type hands it to
					// the system installer, and then this screen closes.
					updateDir = new File(Environment.getExternalStorageDirectory(),
	                        "twoorangesexpert/download/");
					updateFile = new File(updateDir.getPath(),
	                        "TwoOrangesExpert.apk");
					
					Intent i = new Intent(Intent.ACTION_VIEW);
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        i.setDataAndType(Uri.fromFile(updateFile),
			                "application/vnd.android.package-archive");
			        startActivity(i);
			        finish();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TwoOrangesExpertApplication)StartActivity.this.getApplication()).setIsUpdate(true);
					setViewToShow();
				}
			});
		}else {
			get_version();
			setViewToShow();
		}
	}
	
	private void setViewToShow() {
		// Reads the auto-login flag, which onDataReadyForLogin writes as true after a successful
		// login.
		boolean isAutoLogin = (Boolean) MethodUtil.getOrSaveDataToSQLLite(this,
                "pref_is_autologin", "", "get", false, false);
		if (isAutoLogin) {
			String name = MethodUtil.getOrSaveDataToSQLLite(this,
                    "pref_is_login_name", "", "get", "", "").toString();
			String pwd = MethodUtil.getOrSaveDataToSQLLite(this,
                    "pref_is_login_pwd", "", "get", "", "").toString();
			phoneEditText.setText(name);
			pwdEditText.setText(pwd);
			// The saved credentials fill the form and are sent at once. The listeners are still
			// attached afterwards, so a failed attempt can be retried by hand.
			login(name, pwd);
		}
		setViewOnClickListener();
	}
	
	private void setViewOnClickListener() {
		forgetTxtView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpToForgetPwdView();
			}
		});
		
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToChooseIdentityView();
			}
		});
		
		pwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action, or an Enter key event, clicks the login button so
				// the same checks apply. event is null for plain IME actions, hence the null test.
				if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
                    return true;
                }
                return false;
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isPhoneEmpty = MethodUtil.getTextIsNullOrLengthIsZero(phoneEditText);
				boolean isPwdEmpty = MethodUtil.getTextIsNullOrLengthIsZero(pwdEditText);
				// The phone field is checked first, so when both are empty the phone hint shows
				// and that field gets focus.
				if (isPhoneEmpty || isPwdEmpty) {
					MethodUtil.showToast(StartActivity.this, getString(isPhoneEmpty ? 
							R.string.start_phone_hint : R.string.start_pwd_hint));
					changeEditTextAndShowInput(isPhoneEmpty);
					return;
				}
				String name = MethodUtil.filterAccoutWithoutSpace(phoneEditText
						.getText().toString());
				String pwd = MethodUtil.filterAccoutWithoutSpace(pwdEditText
						.getText().toString());
				// After filtering, the account must be exactly 11 characters. A 10-character
				// account shows the phone error and refocuses the phone field.
				if (name.length() != 11) {
					MethodUtil.showToast(StartActivity.this, getString(R.string.start_phone_failed));
					changeEditTextAndShowInput(true);
					return;
				}
				MethodUtil.hideSoftInput(pwdEditText);
				login(name, pwd);
			}
		});
	}
	
	/**
	 * Puts the cursor at the end of the phone field (true) or the password field (false), focuses
	 * it and opens the soft keyboard.
	 */
	private void changeEditTextAndShowInput(boolean isNameOrPwd) {
		int length;
		EditText editText = isNameOrPwd ? phoneEditText : pwdEditText;
		length = editText.getText().toString().length();
		editText.clearFocus();
		editText.setSelection(length);
		editText.requestFocus(length);
		MethodUtil.showSoftInput(editText);
	}
	
	private void jumpToMainView() {
		CLog.info(this, "jumpToMainView!");
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Registration and forgot-password share this code; onActivityResult logs in with the USERNAME
	 * and PASSWORD that either screen returns with RESULT_OK.
	 */
	private static final int JUMP_CHOOSE_INDENTITY_ACTIVITY_SUCCESS = 10011;
	private void jumpToChooseIdentityView() {
		CLog.info(this, "jumpToChooseIdentityView!");
		Intent intent = new Intent(this, ChooseIdentityActivity.class);
		startActivityForResult(intent, JUMP_CHOOSE_INDENTITY_ACTIVITY_SUCCESS);
	}
	
	private void JumpToForgetPwdView() {
		CLog.info(this, "jumpToForgetView!");
		Intent intent = new Intent(this, ForgetActivity.class);
		startActivityForResult(intent, JUMP_CHOOSE_INDENTITY_ACTIVITY_SUCCESS);
	}
	
	private void get_version() {
		AuthManager manager = new AuthManager();
		// A failed request does nothing, so startup goes on without a version check.
		manager.get_version(new IJSONResponseCallback() {
			
			@Override
			public void handleResponse(JSONObject response) {
				MethodUtil.SetMessageToSend(StartActivity.this, "id", "", response, handler, READY_TYPE, GET_RESPONSE_DATA_SUCCESS);
			}
			
			@Override
			public void handleError(int code) {
				
			}
		}, this);
	}
	
	private void login(final String name, final String pwd) {
		// Shown before the request and cancelled by onDataReadyForLogin or by either error
		// handler.
		ProgressDialog.show(this, false, true);
		AuthManager manager = new AuthManager();
		manager.login(name, pwd, new IJSONResponseCallback() {
			
			@Override
			public void handleResponse(JSONObject response) {
				try {
					// The credentials are echoed into the reply, because the handler sees only
					// this object and onDataReadyForLogin saves them from it.
					response.put("USERNAME", name);
					response.put("PASSWORD", pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MethodUtil.SetMessageToSend(StartActivity.this, "errno", 0, response, handler, COMMON_TYPE, GET_RESPONSE_DATA_SUCCESS);
			}
			
			@Override
			public void handleError(int code) {
				handler.sendEmptyMessage(NET_ERROR_MSG);
			}
		}, this, false);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		// Posted back onto the handler's looper, then routed by the resType tag given to
		// SetMessageToSend.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				int type = jsonObject.optInt("resType");
				switch (type) {
				case READY_TYPE:
					onDataReadyForGetVersion(jsonObject);
					break;
				case COMMON_TYPE:
					onDataReadyForLogin(jsonObject);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void onDataReadyForLogin(JSONObject jsonObject) {
		String name = jsonObject.optString("USERNAME");
		String pwd = jsonObject.optString("PASSWORD");
		
		// Saving the flag and credentials makes the next launch log in through setViewToShow.
		MethodUtil.getOrSaveDataToSQLLite(this,
                "pref_is_autologin", true, "set", false, false);
		MethodUtil.getOrSaveDataToSQLLite(this,
                "pref_is_login_name", name, "set", "", "");
		MethodUtil.getOrSaveDataToSQLLite(this,
                "pref_is_login_pwd", pwd, "set", "", "");
		TwoOrangesExpertApplication application = (TwoOrangesExpertApplication) getApplication();
		application.setIsLogin(true);
		// The member profile comes from the reply's "errmsg" object.
		Member mem = new Member(jsonObject.optJSONObject("errmsg"));
		application.setMember(mem);
		ProgressDialog.cancel();
		jumpToMainView();
	}
	
	private void onDataReadyForGetVersion(JSONObject jsonObject) {
		TwoOrangesExpertApplication application = (TwoOrangesExpertApplication) getApplication();
		String currentVersion = null;
		String version = jsonObject.optString("version");
		String content = jsonObject.optString("update_content");
		// Kept in the application so the update dialog on a later launch can read the description
		// through getVersionDesc.
		application.setVersionCode(version);
		application.setVersionDesc(content);
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the installed version cannot be read, no update starts.
		if (currentVersion != null) {
			if (compareVersion(version, currentVersion) > 0 && !application.getIsUpdate()) {
				Intent updateIntent = new Intent(this, UpdateService.class);
				startService(updateIntent);
			}
		}
	}
	
	/** Compares dotted versions part by part, numbers as numbers, so 1.10 is newer than 1.9. */
	private static int compareVersion(String version, String current) {
		// The dot is escaped because split takes a regex, where a bare dot matches any character.
		String[] v = version.split("\\."), c = current.split("\\.");
		for (int i = 0; i < v.length || i < c.length; i++) {
			// Missing trailing parts count as "0", so "1.2" equals "1.2.0", and "1.2" against
			// "1.2.1" is negative at the third part.
			String a = i < v.length ? v[i] : "0", b = i < c.length ? c[i] : "0";
			// Numeric parts are compared as BigInteger, so long digit runs cannot overflow; other
			// parts use String.compareTo. "2.0" against "1.9.9" is positive at the first part.
			int diff = MethodUtil.isNumeric(a) && MethodUtil.isNumeric(b)
					? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private void onDataReadyForErrorMessage(final Object obj) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ProgressDialog.cancel();
				String s = obj.toString();
				// An empty error text closes the dialog without a toast.
				if (s.length() > 0) {
					MethodUtil.showToast(StartActivity.this, s);
				}
			}
		});
	}
	
	private void onDataReadyForErrorMessage() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ProgressDialog.cancel();
				MethodUtil.showToast(StartActivity.this, getResources().getString(R.string.request_error));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored.
		if (requestCode == JUMP_CHOOSE_INDENTITY_ACTIVITY_SUCCESS
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final String name = data.getStringExtra("USERNAME");
				final String pwd = data.getStringExtra("PASSWORD");
				CLog.info(this, "name = " + name);
				// Posted so that the login starts after onActivityResult returns.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						login(name, pwd);
					}
				});
			}
		}
	}
}
