/*
 * Shows the cached member's bound bank card, or an add-card panel when either the card number or
 * the bank name is empty. The add panel and the modify button share one listener. It opens
 * AOrMBankCardActivity for a result and passes the clicked view's tag (0 for add, 1 for modify) as
 * "TAGOFVIEW". When that screen returns RESULT_OK, the visibility and text are recomputed from the
 * updated cached member.
 */
package com.solvolia.twooranges.expert.activity.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

/**
 * If Member have bind bank card Show bank card info View or show btn click To Intent
 * AOrMBankCardActivity btn tags:0(add) 1(modify)
 */
@SuppressLint("HandlerLeak")
public class BankCardActivity extends Activity {

	/** GET AOrMBankCardActivity REQUEST Code **/
	private final static int ADD_OR_MODIFY_BANK_INFO = 10012;

	/** 返回按钮 **/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;

	/** 标题 **/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;

	/** 添加银行卡布局 **/
	@InjectViewFunction(idValue = R.id.bank_card_view_add_lin)
	private LinearLayout addLinLayout;
	
	/** 底部按钮布局 **/
	@InjectViewFunction(idValue = R.id.bank_card_bom_view)
	private LinearLayout bomBtnsLinLayout;
	
	/** 显示银行卡布局 **/
	@InjectViewFunction(idValue = R.id.bank_card_showview)
	private LinearLayout bankLayout ;
	
	/** 开户银行名称 **/
	@InjectViewFunction(idValue = R.id.adapter_cardbank_card_bank_txt)
	private TextView accountBankTxtView;
	
	/** 卡号显示 **/
	@InjectViewFunction(idValue = R.id.adapter_cardbank_card_num_txt)
	private TextView cardNumTxtView;
	
	/** 持卡人 **/
	@InjectViewFunction(idValue = R.id.adapter_cardbank_card_per_txt)
	private TextView cardPersionTxtView;
	
	/** 修改银行卡按钮 **/
	@InjectViewFunction(idValue = R.id.bank_card_bom_modify_view)
	private TextView bomModifyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		// Injection must run before initView, which uses the injected views.
		MethodUtil.autoInjectAllField(this);
		initView();
	}
	
	private void initView(){
		titleView.setText(R.string.bank_card_title);
		setViewClicklistener();
		setViewVisibleOrGone();
	}
	
	private void setViewClicklistener() {
		/** 返回按钮监听 **/
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BankCardActivity.this.finish();
			}
		});

		// These tags are read back in addOrModifyBankListener, so they must be set before either
		// view can be clicked.
		addLinLayout.setTag(0);
		bomModifyView.setTag(1);
		
		addLinLayout.setOnClickListener(this.addOrModifyBankListener);
		bomModifyView.setOnClickListener(this.addOrModifyBankListener);
	}

	/**
	 * 已绑定银行卡（卡号与银行名称都不为空）时显示银行卡信息及底部按钮，否则显示添加银行卡布局
	 **/
	private void setViewVisibleOrGone() {
		
		Member member = ((TwoOrangesExpertApplication) getApplication()).getMember();
		if (member != null) {
			// The cardholder name is not checked, so a card with a number and a bank name is shown
			// even if the name is empty.
			boolean bankCardNumIsNTtLtZero = !MethodUtil.isStringEmpty(member.bank_card_number);
			boolean bankNameIsNTtLtZero = !MethodUtil.isStringEmpty(member.bank_name);
			boolean isshowView = bankNameIsNTtLtZero && bankCardNumIsNTtLtZero;
			// The add panel and the card-plus-buttons area are mutually exclusive. With a null
			// member nothing changes, and the layout's own visibility stays.
			addLinLayout.setVisibility( !isshowView ? View.VISIBLE : View.GONE);
			bankLayout.setVisibility(isshowView ? View.VISIBLE : View.GONE);
			bomBtnsLinLayout.setVisibility(isshowView ? View.VISIBLE : View.GONE);
			if(isshowView){
				cardNumTxtView.setText(member.bank_card_number);
				cardPersionTxtView.setText(String.format(this.getString(R.string.bank_card_persion), member.bank_card_name));
				// Only the first four characters of the bank name are shown: a six-character name
				// loses its last two, and names of four or fewer characters appear whole.
				accountBankTxtView.setText(member.bank_name.length() > 4 ? member.bank_name.substring(0, 4) : member.bank_name);
			}
		}
	}

	/** Btn tag:0(add) 1(modify) **/
	private View.OnClickListener addOrModifyBankListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			// The cast unboxes the Integer tag set in setViewClicklistener, so a view without a
			// tag would fail here.
			int tag = (Integer) v.getTag();
			Intent com = new Intent(BankCardActivity.this, //绑定或修改银行卡界面
					AOrMBankCardActivity.class); 
			com.putExtra("TAGOFVIEW", tag);
			BankCardActivity.this.startActivityForResult(com, ADD_OR_MODIFY_BANK_INFO);
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// AOrMBankCardActivity Request Code
		case ADD_OR_MODIFY_BANK_INFO:
			// Any other result, such as backing out, leaves the display as it was.
			if (resultCode == Activity.RESULT_OK) {
				/**
				 * 修改或添加成功 更新显示
				 */
				this.setViewVisibleOrGone();
			}
			break;
		}
	}

}
