package com.solvolia.twooranges.expert;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: boots the Application with the stand-in
 * backend in the same JVM, opens the manifest's launcher activity, lets its version check reach
 * the stand-in and prints the texts its screen shows. Run it with the README's start command.
 */
public class AppStart extends BackendTestCase {

	@Test
	public void start() throws Exception {
		// The launcher comes from the manifest, so the start follows whichever activity the
		// manifest marks.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start, resume and visible.
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		TwoOrangesExpertApplication app = (TwoOrangesExpertApplication) activity.getApplication();
		// Returns once the version reply has set the description, or fails when waitFor times out.
		waitFor(() -> app.getVersionDesc() != null);
		System.out.println("== stand-in backend on 127.0.0.1:" + backend.port());
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden and gone views are skipped along with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets; with no hint that is "(null)".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(shown);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
