/*
 * Screen that shows nothing lasting. With no JUMPCODE, or a JUMPCODE of -1, it starts
 * UpdateService; any other value brings StartActivity forward as the launcher entry. It finishes
 * at once in both cases.
 */
package com.solvolia.twooranges.expert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.update.UpdateService;

public class UpdateActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		int jump = -1;
		
		Bundle pageData = this.getIntent().getExtras();
		if (pageData != null) {
			jump = pageData.getInt("JUMPCODE", -1);
		}
		
		if (jump == -1) {
			Intent updateIntent = new Intent(this, UpdateService.class);
			startService(updateIntent);
		}else {
			Intent intents = new Intent(this, StartActivity.class);  
	        intents.setAction(Intent.ACTION_MAIN);  
	        intents.addCategory(Intent.CATEGORY_LAUNCHER);
	        // CLEAR_TOP closes any activities above an existing StartActivity in the task.
	        intents.setFlags(	Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | 
	        					Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	        startActivity(intents);  
		}
		finish();
	}
}
