/*
 * Lets the user enter a cardholder name, card number, bank name and opening account, prefilled
 * from the cached member, and submits them to the server. The "TAGOFVIEW" extra picks add or
 * modify mode, but the mode only changes the title, button text and success toast, because both
 * modes send the same bank_bindcard request. A click validates the fields and starts the request
 * under a progress dialog. The network callbacks post messages to the handler, which closes the
 * dialog and dispatches on the message code. On success the typed values are copied into the
 * cached member, RESULT_OK is set and the screen finishes.
 */
package com.solvolia.twooranges.expert.activity.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.SetManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import org.json.JSONObject;

/**
 * Add Bind Card Activity Modify It's Bank Info Activity
 * 
 */
@SuppressLint("HandlerLeak")
public class AOrMBankCardActivity extends Activity {

	/** 标题 **/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	/** 返回按钮 **/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	
	/** 持卡人ETxt **/
	@InjectViewFunction(idValue = R.id.mybankbindormodify_view_bind_per_edittext)
	private EditText bankPersionEText;
	
	/** 银行卡号ETxt **/
	@InjectViewFunction(idValue = R.id.mybankbindormodify_view_setinfo_pwd_edittext)
	private EditText bankNumEText;
	
	/** 开户银行名称ETxt **/
	@InjectViewFunction(idValue = R.id.mybankbindormodify_view_bankname_edittext)
	private EditText bankNameEText;
	
	/** 开户帐户ETxt **/
	@InjectViewFunction(idValue = R.id.mybankbindormodify_view_accountbank_edittext)
	private EditText accountBankEText;
	
	/** 绑定或修改Btn **/
	@InjectViewFunction(idValue = R.id.mybankbindormodify_view_bind_or_modify_btn)
	private Button bindOrModifyBtn;
	
	/** 请求成功消息 **/
	private static final int GET_RESPONSE_SUCCESS = 10011;

	/** 单击事件由哪来的控件触发 ture为添加 false为修改**/ 
	private boolean isAddOrModify = true;

	/**
	 * 发送数据到Handler
	 **/
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, success or failure, closes the progress dialog opened in
			// bindOrModifyBankCard before the code is dispatched.
			ProgressDialog.cancel();
			switch (msg.what) {
			
			case GET_RESPONSE_SUCCESS:
				AOrMBankCardActivity.this.onDataReadyForProcessData();
				break;

			// 服务端返回错误信息
			case 20001:
				// The error object is shown through toString, so this branch needs a non-null
				// msg.obj.
				AOrMBankCardActivity.this.onDataReadyForErrorMessage(msg.obj);
				break;

			// 请求失败
			case 20002:

				// handleError sends 20002 for any network failure, whatever its error code.
				MethodUtil.showToast(AOrMBankCardActivity.this,
						AOrMBankCardActivity.this.getResources().getString(
								R.string.request_error));
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank_bind_modify);
		// Injection must come before initInstance and initView, because initView dereferences the
		// injected views.
		MethodUtil.autoInjectAllField(this);
		initInstance();
		initView();
	}

	
	private void initInstance(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 判断是单击了添加银行卡按钮还是修改银行卡时传递过来标识  0为添加 1表示修改
			int tag = getIntent().getIntExtra("TAGOFVIEW",0);
			/**单击事件由哪来的控件触发 ture为添加 false为修改**/
			isAddOrModify = tag == 0 ? true : false;
		}
	}
	

	private void initView() {
		int titleId = isAddOrModify ? R.string.mybackcard_bind :R.string.mybackcard_modify;
		titleView.setText(titleId);
		bindOrModifyBtn.setText(titleId);
		Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
		// The fields are prefilled only when the cached cardholder name is non-empty; otherwise
		// they keep whatever the layout gives them.
		if (member != null && member.bank_card_name != null && member.bank_card_name.length() > 0 ) {
			bankPersionEText.setText(member.bank_card_name);
			bankNumEText.setText(member.bank_card_number);
			bankNameEText.setText(member.bank_name);
			accountBankEText.setText(member.open_an_account);
		}
		// A null message focuses the cardholder field and opens the keyboard without showing a
		// toast.
		doForViewToChange(bankPersionEText, null);
		setViewClicklistener();
	}

	private void setViewClicklistener() {

		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AOrMBankCardActivity.this.finish();
			}
		});

		bindOrModifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission goes ahead only when checkETxtIsNull returns true, that is, when all
				// four fields are filled and at least one differs from the cached member.
				if(AOrMBankCardActivity.this.checkETxtIsNull(AOrMBankCardActivity.this.getResources())){
					MethodUtil.hideSoftInput(accountBankEText);
					AOrMBankCardActivity.this.bindOrModifyBankCard(isAddOrModify);
				}
			}
		});
	}

	/**
	 * check ETxt Null or text length is 0
	 * 
	 * @param res
	 * @return false player modify text
	 * */
	private boolean checkETxtIsNull(Resources res) {

		// Fields are checked top to bottom, so only the first empty one gets focus and a toast;
		// doForViewToChange always returns false, which stops the submit.
		if (MethodUtil.getTextIsNullOrLengthIsZero(bankPersionEText)) {
			return AOrMBankCardActivity.this.doForViewToChange(
					AOrMBankCardActivity.this.bankPersionEText,
					res.getString(R.string.mybackcard_bind_per_failed));
		} else if (MethodUtil.getTextIsNullOrLengthIsZero(bankNumEText)) {
			return AOrMBankCardActivity.this.doForViewToChange(
					AOrMBankCardActivity.this.bankNumEText,
					res.getString(R.string.mybackcard_bind_num_failed));
		} else if (MethodUtil.getTextIsNullOrLengthIsZero(bankNameEText)) {
			return AOrMBankCardActivity.this.doForViewToChange(
					AOrMBankCardActivity.this.bankNameEText,
					res.getString(R.string.mybackcard_bind_bankname_failed));
		} else if (MethodUtil.getTextIsNullOrLengthIsZero(accountBankEText)) {
			return AOrMBankCardActivity.this.doForViewToChange(
					AOrMBankCardActivity.this.accountBankEText,
					res.getString(R.string.mybackcard_bind_abank_failed));
		}else{
			String PerionName = bankPersionEText.getText().toString().trim();
			String BankNum = bankNumEText.getText().toString().trim();
			String BankName = bankNameEText.getText().toString().trim();
			String BankLocalName = accountBankEText.getText().toString().trim();
			// The comparison uses trimmed text, so adding spaces around an unchanged value does
			// not count as a change.
			Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
			if(PerionName.equals(member.bank_card_name) 
					&& BankNum.equals(member.bank_card_number)
					&& BankName.equals(member.bank_name)
					&& BankLocalName.equals(member.open_an_account)){
				// If all four values equal the cached ones, the submit is refused with the "change
				// failed" toast and focus goes to the cardholder field.
				return doForViewToChange(bankPersionEText, res.getString(R.string.mybackcard_bind_change_failed));
			}
		}
		return true;
	}
	
	/**
	 * @param view EditText to focus
	 * @param str Toast info if it is not null
	 * */
	private boolean doForViewToChange(EditText view, String str) {
		if(str != null ){
			MethodUtil.showToast(AOrMBankCardActivity.this,str);
		}
		
		// The cursor goes to the end of the current text, and focus is cleared and then requested
		// again so the field regains focus even if it already had it.
		int str_length = view.getText().toString().length();
		view.clearFocus();
		view.setSelection(str_length);
		view.requestFocus(str_length);
		MethodUtil.showSoftInput(view);
		return false;
	}
	
	/**
	 * bind or modify bank card
	 * 
	 * @param isAddOrModify
	 *            true:add false:modify
	 */
	private void bindOrModifyBankCard(boolean isAddOrModify) {

		ProgressDialog.show(this, false, true);
		String PerionName = bankPersionEText.getText().toString().trim();
		String BankNum = bankNumEText.getText().toString().trim();
		String BankName = bankNameEText.getText().toString().trim();
		String BankLocalName = accountBankEText.getText().toString().trim();
		
		// Arguments go in the order name, bank name, opening account, card number, which is not
		// the order of the fields on screen.
		new SetManager().bank_bindcard(PerionName, BankName, BankLocalName, BankNum, new IJSONResponseCallback() {
					@Override
					public void handleResponse(JSONObject response) {
						// The response is passed to SetMessageToSend with the key "errno", the
						// value 0 and GET_RESPONSE_SUCCESS, for delivery to the handler.
						MethodUtil.SetMessageToSend(AOrMBankCardActivity.this, "errno", 0, response, handler, 0, GET_RESPONSE_SUCCESS);
					}
					@Override
					public void handleError(int errorCode) {

						handler.sendEmptyMessage(20002);
					}
				}, this,false);
	}
	
	
	private void onDataReadyForProcessData() {
		// Wrapping the call in runOnUiThread makes sure views and the member are touched on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onDataReadyForBindOrModifyBankCard();
			}
		});
	}

	private void onDataReadyForBindOrModifyBankCard() {
		MethodUtil.showToast(AOrMBankCardActivity.this,
				getString(isAddOrModify ? R.string.mybackcard_bind_success
						: R.string.mybackcard_modify_success));
		// The values are read again from the fields, so the cached member receives exactly what
		// was submitted.
		String PerionName = bankPersionEText.getText().toString().trim();
		String BankNum = bankNumEText.getText().toString().trim();
		String BankName = bankNameEText.getText().toString().trim();
		String BankLocalName = accountBankEText.getText().toString().trim();
		Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
		member.setBank_name(BankName);
		member.setBank_card_number(BankNum);
		member.setOpen_an_account(BankLocalName);
		member.setBank_card_name(PerionName);
		((TwoOrangesExpertApplication) getApplication()).setMember(member);
		// RESULT_OK is what makes BankCardActivity refresh its card display.
		this.setResult(RESULT_OK);
		this.finish();
	}

	private void onDataReadyForErrorMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MethodUtil.showToast(AOrMBankCardActivity.this, obj.toString());
			}
		});
	}
}
