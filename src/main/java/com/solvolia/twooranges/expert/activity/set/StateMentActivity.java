/*
 * Shows a statement page: the title is set, the WebView is configured, and then a fixed URL is
 * loaded into it. All configuration happens in initView before the load, and the load itself is
 * posted to run after onCreate returns.
 */
package com.solvolia.twooranges.expert.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertWebViewClient;

/**
 * 声明
 * @ClassName: StateMentActivity 
 */
@SuppressLint("HandlerLeak")
public class StateMentActivity extends Activity{
	/** 返回*/
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	/** 标题*/
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	/** 声明*/
	@InjectViewFunction(idValue = R.id.statement_content)
	private WebView contentTxtView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_statement);
		// Fields must be injected before initView, which uses all three views.
		MethodUtil.autoInjectAllField(this);
		initView();
	}
	/**
	 * @Title: initView 
	 * @Description: 初始化界面
	 */
	private void initView()
	{
		titleView.setText(R.string.statement_title);
		setViewClickListener();
		// Images load automatically on KitKat and later; below that the setting is false.
		contentTxtView.getSettings().setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		// These three named JavaScript interfaces are removed before any page loads, so the loaded
		// page cannot reach objects under those names.
		contentTxtView.removeJavascriptInterface("searchBoxJavaBridge_");
		contentTxtView.removeJavascriptInterface("accessibility");
		contentTxtView.removeJavascriptInterface("accessibilityTraversal");
		// Pages are handled by the app's own client; the meaning of TYPE_SHOW_LOADING is defined there.
		contentTxtView.setWebViewClient(new TwoOrangesExpertWebViewClient(StateMentActivity.this,TwoOrangesExpertWebViewClient.TYPE_SHOW_LOADING));
		contentTxtView.getSettings().setDefaultTextEncodingName("UTF-8"); //设置成UTF-8能避免乱码
		setViewToShow();
	}
	/**
	 * @Title: setViewClickListener 
	 * @Description: 设置界面点击事件
	 */
	private void setViewClickListener()
	{
		// 设置返回按钮
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * @Title: setViewToShow 
	 * @Description: 初始化显示
	 */
	private void setViewToShow()
	{
		// Posting to a new Handler on the calling thread's looper defers loadUrl until after the
		// current message, that is, after onCreate and its configuration finish.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The address is fixed; nothing in this class changes it.
				contentTxtView.loadUrl("http://api.app-host.example/terms.html");
			}
		});
	}
}
