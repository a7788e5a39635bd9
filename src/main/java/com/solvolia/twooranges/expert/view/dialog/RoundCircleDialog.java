/*
 * One-button notice dialog showing a title, an optional description and an icon. onCreate fills in
 * the texts from the constructor, keeping the layout's defaults for empty values. It wires both
 * the button and the cancel path (back key or outside tap) to close the dialog.
 * setSureButtonClickListener and setViewChange work on views created in onCreate, so they apply
 * only after the dialog has been created.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.MethodUtil;

public class RoundCircleDialog extends Dialog {

	private TextView infoTxtView;
	private TextView desTxtView;
	private ImageView iconImg;
	private Button sureButton;
	
	private String info,btnTxt,desTxt;
	
	public RoundCircleDialog(Context context,String info,String btnTxt, String desTxt) {
		super(context,R.style.Theme_CustomDialog5);
		this.info = info;
		this.btnTxt = btnTxt;
		this.desTxt = desTxt;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_top_round_sure);
        
        iconImg = (ImageView) findViewById(R.id.dialog_round_sure_img);
        infoTxtView = (TextView) findViewById(R.id.dialog_round_sure_txt);
        desTxtView = (TextView) findViewById(R.id.dialog_round_sure_info_txt);
        sureButton = (Button) findViewById(R.id.dialog_round_sure_btn);
        
        setCancelable(true);
        
        infoTxtView.setText(MethodUtil.isStringEmpty(info) ? infoTxtView.getText():info);
        sureButton.setText(MethodUtil.isStringEmpty(btnTxt) ? sureButton.getText():btnTxt);
        desTxtView.setText(MethodUtil.isStringEmpty(desTxt) ? desTxtView.getText():desTxt);
        // Only a null desTxt hides the description. An empty string keeps it visible, showing the
        // layout's text.
        desTxtView.setVisibility(desTxt==null?View.GONE:View.VISIBLE);
       
        sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RoundCircleDialog.this.cancel();
			}
		});
        // Cancelling clicks the button, so the back key runs whatever the button currently does,
        // including a listener installed later.
        setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				sureButton.performClick();
			}
		});
    }
    
    public void setSureButtonClickListener(View.OnClickListener clickListener){
    	// The caller's listener is stored on the info text, so performClick runs it with that view
    	// as its argument.
    	infoTxtView.setOnClickListener(clickListener);
    	sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				infoTxtView.performClick();
				// Clearing the cancel listener first stops cancel from clicking the button again,
				// which would run the caller's listener twice.
				setOnCancelListener(null);
				cancel();
			}
		});
    }
    
    public void setViewChange(int type){
    	// Only type 0 changes anything. It hides the icon, restyles both texts, relabels the
    	// button and sets its margins to 15, 40 and 15 dp.
    	if(type == 0){
    		iconImg.setVisibility(View.GONE);
    		desTxtView.setVisibility(View.VISIBLE);
    		infoTxtView.setTextAppearance(iconImg.getContext(), R.style.text_style_font18_test_discount_green);
    		desTxtView.setTextAppearance(iconImg.getContext(), R.style.text_style_font23_test_discount_green);
    		desTxtView.setGravity(Gravity.CENTER);
    		sureButton.setText(R.string.socially_view_close);
    		// The cast holds only while the button's parent in the layout is a RelativeLayout.
    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sureButton.getLayoutParams();
    		layoutParams.setMargins(MethodUtil.dip2px(iconImg.getContext(), 15), MethodUtil.dip2px(iconImg.getContext(), 40), MethodUtil.dip2px(iconImg.getContext(), 15), 0);
    		sureButton.setLayoutParams(layoutParams);
    	}
    }
    
}
