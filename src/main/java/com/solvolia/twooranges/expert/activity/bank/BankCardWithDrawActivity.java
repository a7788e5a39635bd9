/*
 * Withdrawal screen. It shows the member's balance as the amount hint and the opening account with
 * the card's last four digits, then asks the server for this month's withdrawal info. That request
 * and the cash-out request both post GET_RESPONSE_SUCCESS to one handler. The resType in the
 * response object picks the branch: 0 (info) locks the screen if a withdrawal time is present, and
 * 1 (application) shows a success dialog that leads to OrderListActivity. A TextWatcher keeps the
 * input a whole number no larger than the balance, and the amount is checked again on submit.
 */
package com.solvolia.twooranges.expert.activity.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.solvolia.twooranges.expert.view.dialog.RoundCircleDialog;

import org.json.JSONObject;

/**
 * 查询本月是否已申请提现 未申请：可提交提现申请 已申请：禁用提现按钮
 */
@SuppressLint("HandlerLeak")
public class BankCardWithDrawActivity extends Activity {

	/** 标题 **/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;

	/** 返回按钮 **/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;

	/** 提现按钮 **/
	@InjectViewFunction(idValue = R.id.mybank_withdraw_view_btn)
	private Button withdrawBtn;

	/** 可提现金额ETxt **/
	@InjectViewFunction(idValue = R.id.mybank_withdraw_view_ablecash_edittext)
	private EditText ableCashText;

	/** 开户帐户TxtView **/
	@InjectViewFunction(idValue = R.id.mybank_withdraw_view_accountbank_edittext)
	private TextView accountBankText;

	/** 请求成功消息 **/
	private static final int GET_RESPONSE_SUCCESS = 10011;

	/** 存储用户可提取的最大值 **/
	private double userMaxOrange = 0f;

	/**
	 * 发送数据到Handler
	 **/
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog from either request is closed on every message.
			ProgressDialog.cancel();
			switch (msg.what) {

			case GET_RESPONSE_SUCCESS:
				// msg.obj is cast to JSONObject in onDataReadyForProcessData, so success messages
				// must carry the response object.
				BankCardWithDrawActivity.this.onDataReadyForProcessData(msg.obj);
				break;

			// 服务端返回错误信息
			case 20001:
				BankCardWithDrawActivity.this.onDataReadyForErrorMessage(msg.obj);
				break;

			// 请求失败
			case 20002:

				MethodUtil.showToast(BankCardWithDrawActivity.this,
						BankCardWithDrawActivity.this.getResources().getString(
								R.string.request_error));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank_withdraw);
		MethodUtil.autoInjectAllField(this);
		initView();
		// The info request starts after the listeners are set, because its result may remove the
		// withdraw button's listener.
		getNowWithDrawInfo();
	}

	private void initView() {
		titleView.setText(R.string.mybackcard_withdraw);
		Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
		if (member != null && member.bank_card_name != null && member.bank_card_name.length() > 0) {
			// This branch needs member.money to parse as a number and the card number to have at
			// least four characters for the substring below.
			int card_num_length = member.bank_card_number.length();
			/* 存储用户可提取的最大值 **/
			userMaxOrange = Double.parseDouble(member.money);
			// 提现余额
			ableCashText.setHint( String.format(getString(R.string.mybackcard_withdraw_balance),member.money));
			// 开户帐户+银行卡后四位
			accountBankText.setText(member.open_an_account + "("+ member.bank_card_number.substring(card_num_length - 4, card_num_length)+ ")");
		}
		setViewClicklistener();
	}

	private void setViewClicklistener() {

		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BankCardWithDrawActivity.this.finish();
			}
		});

		withdrawBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BankCardWithDrawActivity.this.checkETxtIsNull(BankCardWithDrawActivity.this.getResources())) {
					MethodUtil.hideSoftInput(ableCashText);
					BankCardWithDrawActivity.this.reimburseBank(ableCashText.getText().toString().trim());
				}
			}
		});
		/**
		 * (1)用户输入的可提现金额不能大于用户余额 (2)用户第一次输入数字如果是0+其他数字 需要过滤 例如01 02 .... ==> 1 2.. **/
		ableCashText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Empty text is skipped, so the user can clear the field.
				if (s.length() > 0) {
					// The amount is whole yuan: a pasted decimal part is dropped, and a number too
					// long for an int counts as the largest int.
					int amount = (int) Double.parseDouble(s.toString());
					// Example with a balance of 300.75: typing "05" parses to 5, and "5" differs
					// from "05", so the text becomes "5". Typing "500" is over the balance and is
					// replaced by "300", the integer part. The setText call runs this watcher
					// again, but the new text already matches its int form, so it stops there.
					String newstr = String.valueOf(amount);
					if (amount > userMaxOrange) {
						ableCashText.setText(String.valueOf((int) userMaxOrange));
					}else if (!newstr.contentEquals(s)) {
						ableCashText.setText(newstr);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * check ableCashText Null or 输入金额为0 或 输入金额 > 用户余额
	 * 
	 * @param res
	 * @return false player modify text
	 * */
	private boolean checkETxtIsNull(Resources res) {

		// 输入为空
		if (MethodUtil.getTextIsNullOrLengthIsZero(ableCashText)) {
			// An empty field is refused before any number parsing.
			return doForViewToChange(ableCashText,res.getString(R.string.mybackcard_withdraw_failed));
		} 
		
		Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
		// The balance is read again from the member instead of userMaxOrange, so this check uses
		// the cached member's current money; with no member loaded it is userMaxOrange's 0.
		double ableCash = MethodUtil.isStringEmpty(member.money) ? userMaxOrange : Double.parseDouble(member.money);
		int cash = Integer.parseInt(ableCashText.getText().toString().trim());

		// 输入金额为0
		if (cash == 0) {
			// "0" passes the watcher because it equals its own int form, so zero is rejected here.
			return doForViewToChange(ableCashText,res.getString(R.string.mybackcard_withdraw_failed));
			
		// 输入金额 > 用户余额
		} else if (cash > ableCash) {
			// The int amount is compared with the double balance: with 300.75, an amount of 300
			// passes and 301 fails.
			return doForViewToChange(ableCashText,res.getString(R.string.mybackcard_withdraw_cash_failed));
		}
		return true;
	}

	/**
	 * @param View_ableCashText ==> 控件参数值 【String字串】不为空时 ==>Toast
	 */
	private boolean doForViewToChange(EditText View_ableCashText,String str) {
		// 设置焦点为可提现金额
		MethodUtil.showSoftInput(View_ableCashText);
		// Unlike the bank card form, the keyboard is shown before the toast and the refocus, and
		// the method always returns false to stop the submit.
		if (str != null) {
			MethodUtil.showToast(BankCardWithDrawActivity.this, str);
		}
		int str_length = View_ableCashText.getText().toString().length();
		View_ableCashText.clearFocus();
		View_ableCashText.setSelection(str_length);
		View_ableCashText.requestFocus(str_length);
		return false;
	}
	
	/**
	 * 获取本月提现信息
	 * 
	 * */
	private void getNowWithDrawInfo() {

		// The dialog stays up until the handler receives any message for this request.
		ProgressDialog.show(this, false, true);
		new SetManager().bank_withdraw_info(
				new IJSONResponseCallback() {
					@Override
					public void handleResponse(JSONObject response) {
						// The 0 passed here and the 1 in reimburseBank pair with the two resType
						// branches in onDataReadyForProcessData.
						MethodUtil.SetMessageToSend(
								BankCardWithDrawActivity.this, "errno", "",
								response, handler, 0, GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int errorCode) {

						handler.sendEmptyMessage(20002);
					}
				}, this);
	}


	/**
	 * request申请提现信息
	 * 
	 * @param ableCash
	 *            提现金额
	 */
	private void reimburseBank(String ableCash) {

		ProgressDialog.show(BankCardWithDrawActivity.this, false, true);
		new SetManager()
				.bank_cash_out(ableCash, new IJSONResponseCallback() {
					@Override
					public void handleResponse(JSONObject response) {
						MethodUtil.SetMessageToSend(BankCardWithDrawActivity.this, "errno", 0, response, handler, 1,GET_RESPONSE_SUCCESS);
					}

					@Override
					public void handleError(int errorCode) {
						
						handler.sendEmptyMessage(20002);
					}
				}, BankCardWithDrawActivity.this,false);
	}
	

	private void onDataReadyForProcessData(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobject = (JSONObject) obj;
				// optInt returns 0 when resType is missing, so such a reply is treated as monthly
				// withdrawal info.
				int resType = jsonobject.optInt("resType");
				switch (resType) {
				case 0:
					onDataReadyForGetNowBankInfo(jsonobject);
					break;

				case 1:
					onDataReadyForBindOrModifyBankCard();
					break;
				}
			}
		});
	}

	/**
	 * 本月提现信息返回
	 * 
	 `resType`: 0-提现信息，1-提现申请
	 `errmsg`: 若申请过当前月该值为时间串, 否则为空
	 */
	private void onDataReadyForGetNowBankInfo(JSONObject jsonobject) {
		// optString gives an empty string when errmsg is missing, which is treated as no
		// withdrawal this month.
		String withdrawTime = jsonobject.optString("errmsg");
		// 申请过当前月
		if (!MethodUtil.isStringEmpty(withdrawTime)) {
			// 时间串中的 "-" 替换为 "月"，空格替换为 "日 "
			withdrawTime = withdrawTime.replace("-", "月").replace(" ", "日 ");
			// 修改Withdraw Btn Bk,Click事件置空
			withdrawBtn.setBackgroundResource(R.drawable.withdraw_yet_bg);
			// Removing the listener and disabling the field together stop any second withdrawal
			// this month.
			withdrawBtn.setOnClickListener(null);
			// 可提现余额ETxt setEnabled = false
			ableCashText.setEnabled(false);
			// 本月已提现
			TextView lastTimeTxt = (TextView) findViewById(R.id.mybank_withdraw_time_txt);
			lastTimeTxt.setVisibility(View.VISIBLE);
			lastTimeTxt.setText( String.format(getString(R.string.mybackcard_withdraw_last_time),withdrawTime));
		}else{
			// No withdrawal yet this month, so the keyboard opens for entering the amount.
			MethodUtil.showSoftInput(ableCashText);
		}
	}

	/**
	 * 提现申请成功，弹出提示
	 */
	private void onDataReadyForBindOrModifyBankCard() {
		// show withdraw success info View
		RoundCircleDialog circleDialog = new RoundCircleDialog(this,
				this.getString(R.string.mybackcard_withdraw_success), null,
				this.getString(R.string.mybackcard_withdraw_success_info));
		// The dialog is shown first and the listener is attached afterwards; it only takes effect
		// when the confirm button is pressed.
		circleDialog.show();

		// get_sure_button to onClickListener
		circleDialog.setSureButtonClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent com = new Intent(BankCardWithDrawActivity.this,
						OrderListActivity.class);// 提现记录
				// Confirming opens the withdrawal record list and closes this screen, so going
				// back does not return to the form.
				BankCardWithDrawActivity.this.startActivity(com);
				BankCardWithDrawActivity.this.finish();
			}
		});
	}

	private void onDataReadyForErrorMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The error object is shown through toString, so it must be non-null.
				MethodUtil.showToast(BankCardWithDrawActivity.this,
						obj.toString());
			}
		});
	}
}
