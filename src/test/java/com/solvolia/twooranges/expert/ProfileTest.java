/*
 * Drives the profile screen end to end against the test backend. Each test seeds a member with a
 * city, school, title and grade codes, logs in from the launcher, and opens UserInfoActivity from
 * the main screen. It then checks what the screen shows and what a save writes back into the
 * member map `me`. The tests cover editing the text fields, a certified member whose profile is
 * locked, and picking grades in AdeptGrideActivity, whose result is handed back with returnResult.
 * They also cover replacing the avatar from the gallery and from the camera, where each picture
 * goes through CropImageActivity and is then uploaded.
 */
package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.set.AdeptGrideActivity;
import com.solvolia.twooranges.expert.activity.set.UserInfoActivity;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.cropimg.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class ProfileTest extends BackendTestCase {
	/**
	 * The backend's record of the logged-in member; assertions read it after a save to see which
	 * fields the server received.
	 */
	private Map<String, Object> me;

	@Before
	public void addMe() {
		me = backend.addMember(MOBILE, PASSWORD, "王老师");
		me.put("city", "深圳市");
		me.put("school", "北京师范大学");
		me.put("title", "高级教师");
		// Grade codes as a comma-separated list; the picker marks them through the cells tagged
		// "0" and "5".
		me.put("grade", "0,5");
	}

	private UserInfoActivity profile(MainActivity main) throws Exception {
		click(main, R.id.main_view_userinfo_layout);
		return next(UserInfoActivity.class);
	}

	/**
	 * A grade cell is the view whose tag is its code; its second child is visible only while that
	 * grade is selected.
	 */
	private static boolean checked(Activity gride, String code) {
		return ((ViewGroup) gride.getWindow().getDecorView().findViewWithTag(code)).getChildAt(1)
				.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theProfileShowsMyFieldsAndSavingSendsTheEdits() throws Exception {
		MainActivity main = logIn(MOBILE, PASSWORD);
		UserInfoActivity info = profile(main);
		assertEquals("王老师", text(info, R.id.userinfo_view_nickname));
		assertEquals("深圳市", text(info, R.id.userinfo_view_place));
		assertEquals("北京师范大学", text(info, R.id.userinfo_view_school));
		assertEquals("高级教师", text(info, R.id.userinfo_job_edittxt));
		// The fields start read-only; tapping the top-right control switches the screen into
		// editing.
		assertFalse(info.findViewById(R.id.userinfo_job_edittxt).isEnabled());

		click(info, R.id.top_right_control_img);
		assertTrue(info.findViewById(R.id.userinfo_job_edittxt).isEnabled());
		type(info, R.id.userinfo_job_edittxt, "特级教师");
		type(info, R.id.userinfo_area_edittxt, "小学数学");
		type(info, R.id.userinfo_info_edittxt, "从教十二年");
		// The grey top-right text saves; the success toast shows the reply has arrived, after
		// which me must hold the new title, specialty and description while the name stays
		// unchanged.
		click(info, R.id.top_view_right_grey_txt);
		waitFor(() -> info.getString(R.string.userinfo_modify_success).equals(toast()));
		assertEquals("特级教师", me.get("title"));
		assertEquals("小学数学", me.get("specialty"));
		assertEquals("从教十二年", me.get("desc"));
		assertEquals("王老师", me.get("name"));
		assertFalse(info.findViewById(R.id.userinfo_job_edittxt).isEnabled());

		// Reopening the screen checks that the edits were kept by the app and not only left in the
		// old screen's fields.
		info.finish();
		UserInfoActivity again = profile(main);
		assertEquals("特级教师", text(again, R.id.userinfo_job_edittxt));
		assertEquals("从教十二年", text(again, R.id.userinfo_info_edittxt));
	}

	@Test
	public void aCertifiedMembersProfileCannotBeEdited() throws Exception {
		// Certifying before login means the member the app loads is already certified, so the edit
		// control is hidden and the head row gets no click listener.
		backend.certify(MOBILE);
		UserInfoActivity info = profile(logIn(MOBILE, PASSWORD));
		assertFalse(info.findViewById(R.id.top_right_control_img).isShown());
		assertFalse(info.findViewById(R.id.userinfo_view_head_layout).hasOnClickListeners());
	}

	@Test
	public void theGradesPickedAreShownAndSent() throws Exception {
		UserInfoActivity info = profile(logIn(MOBILE, PASSWORD));
		assertEquals("幼儿园(小),小学(3年级)", text(info, R.id.userinfo_grade_edittxt));
		click(info, R.id.top_right_control_img);
		click(info, R.id.userinfo_grade_edittxt);
		AdeptGrideActivity gride = next(AdeptGrideActivity.class);
		assertTrue(checked(gride, "0"));
		assertTrue(checked(gride, "5"));
		// Each tap toggles a cell: "0" turns off and "3" turns on, which leaves 5 and 3 selected.
		gride.getWindow().getDecorView().findViewWithTag("0").performClick();
		gride.getWindow().getDecorView().findViewWithTag("3").performClick();
		assertFalse(checked(gride, "0"));
		assertTrue(checked(gride, "3"));
		click(gride, R.id.top_view_right_txt);
		// The picker's result reaches the profile only when it is handed back explicitly here.
		returnResult(info, gride);
		assertEquals("小学(13年级)", text(info, R.id.userinfo_grade_edittxt));

		click(info, R.id.top_view_right_grey_txt);
		waitFor(() -> info.getString(R.string.userinfo_modify_success).equals(toast()));
		// The app's own member keeps the codes in the order they were picked, ",5,3", while the
		// backend record ends up as "3,5".
		waitFor(() -> ",5,3".equals(((TwoOrangesExpertApplication) info.getApplication()).getMember().grade));
		assertEquals("3,5", me.get("grade"));
	}

	/** Confirms the cut CropImageActivity shows, the middle of the 640x480 picture, and hands it back. */
	private void crop(UserInfoActivity info) throws Exception {
		// The cut is 480 pixels wide, the height of the 640x480 source picture.
		CropImageActivity crop = next(CropImageActivity.class);
		ImageView cut = (ImageView) crop.findViewById(R.id.crop_image_img);
		assertEquals(480, ((BitmapDrawable) cut.getDrawable()).getBitmap().getWidth());
		click(crop, R.id.crop_sure_btn);
		returnResult(info, crop);
	}

	/** Waits for my avatar to leave old, checks the upload is the file the app shows and returns it. */
	private String uploaded(UserInfoActivity info, String old) throws Exception {
		// The avatar is read before waiting so that the loop can see the change the upload makes
		// to the app's member.
		String avatar = ((TwoOrangesExpertApplication) info.getApplication()).getMember().avatar;
		waitFor(() -> !((TwoOrangesExpertApplication) info.getApplication()).getMember().avatar.equals(avatar));
		assertEquals(info.getString(R.string.userinfo_edit_upload_success), toast());
		String shown = ((TwoOrangesExpertApplication) info.getApplication()).getMember().avatar;
		assertNotEquals(old, me.get("avatar"));
		// The avatar the app shows is a local file Uri; the bytes of that file must equal what the
		// backend stored under the new avatar name.
		assertArrayEquals(Files.readAllBytes(new File(Uri.parse(shown).getPath()).toPath()),
				backend.upload((String) me.get("avatar")));
		return shown;
	}

	@Test
	public void aPictureFromTheGalleryOrTheCameraIsCutUploadedAndShown() throws Exception {
		// The provider is registered under the media authority, so starting the camera with a file
		// output gets a content Uri from it and records which file it maps to.
		MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
		ActivityController<MainActivity> home = logInController(MOBILE, PASSWORD);
		UserInfoActivity info = profile(home.get());

		click(info, R.id.userinfo_view_head_layout);
		pickInSheet(info.getString(R.string.expert_select_by_g));
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = jpeg(info.getCacheDir() + "/picked.jpg");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(info);
		uploaded(info, "");
		waitFor(() -> ((ImageView) info.findViewById(R.id.userinfo_view_headimg)).getDrawable() instanceof BitmapDrawable);

		String first = (String) me.get("avatar");
		click(info, R.id.userinfo_view_head_layout);
		pickInSheet(info.getString(R.string.expert_select_by_c));
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output Uri leads back, through the provider's scanned map, to the file
		// where the picture must exist before the result arrives with no data.
		jpeg(media.scanned.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		crop(info);
		String shown = uploaded(info, first);

		info.finish();
		// After pausing and resuming the main screen, its header image must carry the avatar the
		// profile showed as its tag.
		home.pause().resume();
		assertEquals(shown, home.get().findViewById(R.id.main_view_headimg).getTag());
	}
}
