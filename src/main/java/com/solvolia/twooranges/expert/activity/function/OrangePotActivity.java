/*
 * Shows the member's balance held in the application object and lets the member open the bank card
 * details, the withdrawal screen and the amount-change list. Each onResume asks SetManager for the
 * balance. The reply reaches the handler as message 10011, and onDataReadyForGetData copies the
 * bank fields and the balance into the shared Member, stores it back in the application and
 * redraws the screen. onCreate first draws from the cached Member, so its values show until the
 * reply replaces them.
 */
package com.solvolia.twooranges.expert.activity.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.bank.BankCardActivity;
import com.solvolia.twooranges.expert.activity.bank.BankCardWithDrawActivity;
import com.solvolia.twooranges.expert.activity.bank.OrderListActivity;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.SetManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OrangePotActivity extends Activity {
	
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	/**
	 * Right-hand title text; it is made visible only here, and it opens the bank card screen.
	 */
	@InjectViewFunction(idValue = R.id.top_view_right_grey_txt)
	private TextView rightView;
	
	@InjectViewFunction(idValue = R.id.orange_money_pot_txt)
	private TextView balanceTxt;
	
	@InjectViewFunction(idValue = R.id.orange_money_pot_order_btn)
	private Button orderBtn;
	@InjectViewFunction(idValue = R.id.orange_money_pot_withdraw_btn)
	private Button withdrawBtn;
	
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orange_pot);

		MethodUtil.autoInjectAllField(this);
		initView();
	}

	private void initView() {
		titleView.setText(getString(R.string.orange_pot_title));
		rightView.setText(R.string.orange_pot_right_txt);
		rightView.setVisibility(View.VISIBLE);
		
		setViewClickListener();
		setViewToShow();
	}

	private void setViewClickListener() {
		//返回
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//银行卡信息界面
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrangePotActivity.this,
						BankCardActivity.class);
				startActivity(intent);
			}
		});
		
		//提现结款
		withdrawBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrangePotActivity.this,
						BankCardWithDrawActivity.class);
				startActivity(intent);
			}
		});
		
		//金额变动
		orderBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrangePotActivity.this,
						OrderListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setViewToShow() {
		// Reads the Member cached in the application; it must already be set, because its fields
		// are read directly.
		Member member = ((TwoOrangesExpertApplication)getApplication()).getMember();
		//余额
		balanceTxt.setText(String.format(
				getString(R.string.orange_pot_yuan_txt),
				member.money));
		
		// A non-empty bank_card_number counts as a registered card.
		boolean isReg = !MethodUtil.isStringEmpty(member.bank_card_number);
		
		// Withdrawal needs both a card and a positive balance: money "0" hides the button, while
		// "12.5" with a card shows it. money must parse as a number, or parseDouble throws.
		withdrawBtn.setVisibility(isReg && Double.parseDouble(member.money) > 0 ? View.VISIBLE :View.GONE);
		// The amount-change list is offered whenever a card is registered, whatever the balance.
		orderBtn.setVisibility(isReg ? View.VISIBLE :View.GONE);
	}

	/**
	 * 获取余额
	 */
	private void getMemberBalance() {
		// On success the reply is passed to MethodUtil.SetMessageToSend with code 10011, which the
		// handler routes to onDataReadyForProcessData; on failure message 20002 is posted.
		new SetManager().get_member_balance(new IJSONResponseCallback() {
			
			@Override
			public void handleResponse(JSONObject jo) {
				//处理数据
				MethodUtil.SetMessageToSend(OrangePotActivity.this, "balance", "", jo, handler, 0, GET_RESPONSE_DATA_SUCCESS);
			}
			
			@Override
			public void handleError(int statusCode) {
				handler.sendEmptyMessage(20002);
			}
		}, this);
	}
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case 20001:
				onDataReadyForFailedMessage(msg.obj);
				break;
			case 20002:
				onDataReadyForErrorMessage();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 处理返回的有效数据
	 */
	private void onDataReadyForProcessData(final Object obj) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				// optInt yields 0 for a missing resType, so such a reply is also processed as a
				// success.
				int responseType = jsonObject.optInt("resType");
				switch (responseType) {
				case 0:
					onDataReadyForGetData(jsonObject);
					break;
				}
			}

		});
	}

	private void onDataReadyForGetData(JSONObject jsonObject) {
		Member member = ((TwoOrangesExpertApplication)getApplication()).getMember();
		// optString gives an empty string for an absent key, so a reply without a card number
		// clears the registration and hides both buttons.
		member.setBank_card_name(jsonObject.optString("bank_card_name"));
		member.setBank_card_number(jsonObject.optString("bank_card_number"));
		member.setOpen_an_account(jsonObject.optString("open_an_account"));
		member.setBank_name(jsonObject.optString("bank_name"));
		// The balance defaults to "0" when it is absent, which keeps parseDouble in setViewToShow
		// working and hides the withdraw button.
		member.setMoney(jsonObject.optString("balance", "0"));
		((TwoOrangesExpertApplication)getApplication()).setMember(member);
		
		// The screen is redrawn from the updated Member after it has been stored back.
		setViewToShow();
	}

	/**
	 * 展示错误信息
	 */
	private void onDataReadyForFailedMessage(final Object sender) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MethodUtil.showToast(OrangePotActivity.this, sender.toString());
			}
		});
	}

	/**
	 * 展示错误消息
	 */
	private void onDataReadyForErrorMessage() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MethodUtil.showToast(OrangePotActivity.this, getResources()
						.getString(R.string.request_error));

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and again on every return to this screen, such as after a
		// withdrawal, so the balance and the buttons are refreshed each time.
		getMemberBalance();
	}
}
