/*
 * Update prompt with a scrollable message and two buttons. The confirm button runs the caller's
 * listener directly. The cancel button runs the cancel listener and dismisses. Cancelling by the
 * back key or an outside tap clicks the cancel button, so both paths end in the same listener.
 * setViewToLayout caps the message area's height once it has been laid out.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.MethodUtil;

public class SystemUpdateDialog extends Dialog {
	
	private Button cancelButton;
	private Button sureButton;
	
	private TextView infoTxtView;
	private View.OnClickListener sureListener,cancelListener;
	
	private String info;
	
	public SystemUpdateDialog(Context context,String info,View.OnClickListener sureListener,View.OnClickListener cancelListener) {
		super(context,R.style.Theme_CustomDialog5);
		this.info = info;
		this.sureListener = sureListener;
		this.cancelListener = cancelListener;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_system_update);
        
        infoTxtView = (TextView) findViewById(R.id.dialog_callphone_info_txt);
        sureButton = (Button) findViewById(R.id.dialog_callphone_btns_call);
        cancelButton = (Button) findViewById(R.id.dialog_callphone_btns_cancel);
        // A null message is shown as empty text.
        infoTxtView.setText(info != null ? info:"");
        
        setCancelable(true);

        // The confirm listener receives the button itself and does not close the dialog.
        sureButton.setOnClickListener(sureListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the info text runs cancelListener with that view as its argument. With
				// a null listener, the click does nothing.
				infoTxtView.setOnClickListener(cancelListener);
				infoTxtView.performClick();
				// dismiss rather than cancel, so the cancel listener below does not click this
				// button again.
				SystemUpdateDialog.this.dismiss();
			}
		});
        setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelButton.performClick();
			}
		});
    }
    
    public void setViewToLayout(final Activity act){
    	// Posted so the height is read after layout; read earlier, it would still be 0. The view
    	// exists only after onCreate.
    	infoTxtView.post(new Runnable() {
			public void run() {
				int infoHeight = infoTxtView.getHeight();
				int maxHeight = MethodUtil.dip2px(act, 157);
				// Example: if dip2px gives 314 px, a 400 px message makes the scroll view 314 px
				// tall, while a shorter message keeps its height.
				if(infoHeight > maxHeight){
					ScrollView scrollView = (ScrollView) SystemUpdateDialog.this.findViewById(R.id.dialog_callphone_info_scrollview);
					// The cast holds only while the scroll view sits inside a LinearLayout.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
					layoutParams.height = maxHeight;
					scrollView.setLayoutParams(layoutParams);
				}
			}
		});
    }
}
