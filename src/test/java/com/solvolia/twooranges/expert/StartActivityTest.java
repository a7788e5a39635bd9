package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.solvolia.twooranges.expert.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends BackendTestCase {

	@Test
	public void launcherShowsLoginAndAsksForThePhone() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(StartActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		EditText phone = (EditText) activity.findViewById(R.id.act_start_login_name_etext);
		assertNotNull(phone);
		assertEquals("", phone.getText().toString());

		((Button) activity.findViewById(R.id.act_start_login_btn)).performClick();

		assertEquals(activity.getString(R.string.start_phone_hint), ShadowToast.getTextOfLatestToast());
	}
}
