/*
 * Shows the image whose URL comes in the "IMG_URL" extra, loaded through the application's image
 * loader. A tap on the image or on its surrounding layout closes the screen.
 */
package com.solvolia.twooranges.expert.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

@SuppressLint("HandlerLeak")
public class QuestionShowImgActivity extends Activity{
	@InjectViewFunction(idValue = R.id.show_img_lin)
	private LinearLayout imgLayout;
	@InjectViewFunction(idValue = R.id.show_img_view)
	private ImageView showImg;
	
	private String img_url;
	//=======================================================
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		MethodUtil.autoInjectAllField(this);//自动注入所有View
		initInstance();
		initView();
	}
	
	private void initInstance(){
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, img_url stays null and nothing is loaded.
		if(bundle!=null){
			img_url = bundle.getString("IMG_URL");
		}
	}
	
	private void initView(){
		if(!MethodUtil.isStringEmpty(img_url)){
			((TwoOrangesExpertApplication)getApplication()).getImageLoader().displayImage(img_url, showImg,MethodUtil.GetDisplayImageOptions(0));
		}
		showImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		imgLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Sends layout taps through the image's click listener, so both close the screen
				// the same way.
				QuestionShowImgActivity.this.showImg.performClick();
			}
		});
	}
}
