/*
 * Confirmation dialog that can't be cancelled, with a message and two buttons whose texts and
 * actions the caller may supply. The confirm button runs the caller's action by attaching it to
 * the message view and clicking that view, then cancels. The cancel button uses the caller's
 * listener directly if one is given; otherwise it just cancels.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;

public class ConfirmDialog extends Dialog {

	private TextView infoTxtView;
	private Button sureButton,cancelButton;
	
	private View.OnClickListener sureListener,cancelListener;
	private String info,sureTxt,cancelTxt;
	
	private int type = 0;
	
	public ConfirmDialog(Context context,String info,String sureBtnText, String cancelBtnText,View.OnClickListener sureListener,View.OnClickListener cancelListener,int type) {
		super(context,R.style.Theme_CustomDialog5);
		this.type = type;
		this.info = info;
		this.sureTxt = sureBtnText;
	    this.cancelTxt = cancelBtnText;
		this.sureListener = sureListener;
		this.cancelListener = cancelListener;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        
        infoTxtView = (TextView) findViewById(R.id.dialog_confirm_txt);
        sureButton = (Button) findViewById(R.id.dialog_confirm_btns_call);
        cancelButton = (Button) findViewById(R.id.dialog_confirm_btns_cancel);
        
        // The back key and outside taps are ignored, so only the two buttons act on the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        // A null argument keeps the text set in the layout.
        infoTxtView.setText(info != null ? info:infoTxtView.getText().toString());
        sureButton.setText(sureTxt != null ? sureTxt:sureButton.getText());
        cancelButton.setText(cancelTxt != null ? cancelTxt:cancelButton.getText());
        
        sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(sureListener != null){
					// The caller's listener receives the message view as its View argument, not
					// the button.
					infoTxtView.setOnClickListener(sureListener);
					infoTxtView.performClick();
				}
				ConfirmDialog.this.cancel();
			}
		});
        // A listener from the caller replaces the default entirely. The dialog then stays open
        // unless that listener closes it.
        cancelButton.setOnClickListener(cancelListener != null ? cancelListener:new View.OnClickListener() {
			public void onClick(View v) {
				ConfirmDialog.this.cancel();
			}
		});
        
        setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Both buttons cancel only after their own action, so a caller's cancelListener is
				// not clicked again here.
				if(cancelListener == null){
					cancelButton.performClick();
				}
			}
		});
    }
}
