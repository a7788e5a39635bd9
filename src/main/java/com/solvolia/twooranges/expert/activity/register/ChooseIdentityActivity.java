/*
 * Lets the user pick one of two identities before registering. Tapping either layout opens
 * RegisterActivity for a result, with a boolean extra taken from the tapped view's tag. A
 * successful result from that screen is passed straight back to this screen's caller, and this
 * screen then closes.
 */
package com.solvolia.twooranges.expert.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

/**
 * 类描述：选择用户身份界面 <br/>
 */
public class ChooseIdentityActivity extends Activity {
	
	// 返回成功
	private static final int JUMP_REGISTER_ACTIVITY_SUCCESS = 10011;

	// 专家
	@InjectViewFunction(idValue = R.id.choose_identity_expert_layout)
	private RelativeLayout expertLayout;
	// 学者
	@InjectViewFunction(idValue = R.id.choose_identity_scholar_layout)
	private RelativeLayout scholarLayout;
	
	private View.OnClickListener regOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The view's tag must hold an integer string; a null or non-numeric tag throws here.
			// Only 0 yields true, and any other number, such as 1, yields false.
			int num = Integer.parseInt(view.getTag().toString());
			// 标签为0表示“专家”
			Intent intent = new Intent(ChooseIdentityActivity.this, RegisterActivity.class);
			intent.putExtra("ISEXPERTORSCHOLAR", num == 0 ? true : false);
			startActivityForResult(intent, JUMP_REGISTER_ACTIVITY_SUCCESS);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_identity);
		// Runs after setContentView and before initView, because setViewOnClickListener
		// dereferences expertLayout and scholarLayout.
		MethodUtil.autoInjectAllField(this);
		initView();
	}

	/**
	 * 方法描述：初始化界面<br/> 
	 */
	private void initView() {

		// 设置点击事件
		setViewOnClickListener();

	}
	
	/**
	 * 方法描述：设置点击事件<br/> 
	 */
	private void setViewOnClickListener() {
		expertLayout.setOnClickListener(regOnClickListener);
		scholarLayout.setOnClickListener(regOnClickListener);
	}
	
	/**
	 * 方法描述：得到注册成功Returnt回调<br/> 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data is forwarded. A cancel or a missing intent leaves this
		// screen open so the user can choose again.
		if (requestCode == JUMP_REGISTER_ACTIVITY_SUCCESS && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
