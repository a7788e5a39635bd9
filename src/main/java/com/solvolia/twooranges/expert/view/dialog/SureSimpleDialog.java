/*
 * One-button dialog with a title and an optional description. Their texts come from the
 * constructor, falling back to the layout's own text when empty. The button cancels the dialog and
 * cancelling clicks the button, so the back key and outside taps take the same path as the button.
 * setSureButtonClickListener later replaces that button action with the caller's listener.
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
import com.solvolia.twooranges.expert.util.MethodUtil;

public class SureSimpleDialog extends Dialog {
	
	private Button cancelButton;
	private Button sureButton;
	private TextView infoTxtView;
	private TextView desTxtView;
	
	private String info, btnTxt, desTxt;
	
	public SureSimpleDialog(Context context, String info, String btnTxt, String desTxt) {
		super(context, R.style.Theme_CustomDialog5);
		this.info = info;
		this.btnTxt = btnTxt;
		this.desTxt = desTxt;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sure_login);
		infoTxtView = (TextView) findViewById(R.id.sure_login_dialog_txt);
		desTxtView = (TextView) findViewById(R.id.sure_login_dialog_info_txt);
		sureButton = (Button) findViewById(R.id.sure_login_dialog_btn);
		setCancelable(true);
		
		infoTxtView.setText(MethodUtil.isStringEmpty(info) ? infoTxtView.getText() : info);
		sureButton.setText(MethodUtil.isStringEmpty(btnTxt) ? sureButton.getText() : btnTxt);
		desTxtView.setText(MethodUtil.isStringEmpty(desTxt) ? desTxtView.getText() : desTxt);
		// Hidden only for a null desTxt. An empty one stays visible, showing the layout text.
		desTxtView.setVisibility(desTxt == null ? View.GONE : View.VISIBLE);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SureSimpleDialog.this.cancel();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back-key and outside-tap cancels go through the button, so a listener set on it
				// later also runs for them.
				sureButton.performClick();
			}
		});
	}
	
	/**
	 * Views exist only after onCreate. Clearing the cancel listener before cancel stops onCancel
	 * from clicking the button again, so the listener runs once.
	 */
	public void setSureButtonClickListener(View.OnClickListener clickListener) {
		infoTxtView.setOnClickListener(clickListener);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Running the listener through the info text passes it that view as its argument.
				infoTxtView.performClick();
				setOnCancelListener(null);
				cancel();
			}
		});
	}
}
