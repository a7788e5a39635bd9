/*
 * Exercises sign-in and sign-out, registration, password reset, the home screen's counters and
 * back key, and the update check. Each test seeds the backend, then starts from StartActivity
 * through launch or logIn. Registration and reset request a code and read it back with
 * backend.lastCode. Activity results are passed back along the chain of screens with returnResult,
 * because the test builds each receiving activity itself. The update tests capture the service
 * intent the start screen sends and run UpdateService by hand to reach the install prompt.
 */
package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.StartActivity;
import com.solvolia.twooranges.expert.activity.register.ChooseIdentityActivity;
import com.solvolia.twooranges.expert.activity.register.ForgetActivity;
import com.solvolia.twooranges.expert.activity.register.RegisterActivity;
import com.solvolia.twooranges.expert.activity.set.SetAndHelpActivity;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.update.UpdateService;
import com.solvolia.twooranges.expert.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

public class SignInTest extends BackendTestCase {

	@Test
	public void logInShowsTheMemberAndTheNextStartLogsInBySelf() throws Exception {
		Map<String, Object> member = backend.addMember(MOBILE, PASSWORD, "王老师");
		// Counts are stored as strings and shown as they are.
		member.put("comment_count", "3");
		member.put("fans_count", "12");
		member.put("rank", "5");
		// Certification makes the badge on the home screen visible.
		backend.certify(MOBILE);
		backend.announce("平台升级", "周六凌晨升级");

		MainActivity main = logIn(MOBILE, PASSWORD);

		waitFor(() -> "周六凌晨升级".equals(text(main, R.id.main_view_top_msg_detail_txt)));
		assertEquals("王老师", text(main, R.id.main_view_username));
		assertEquals("3", text(main, R.id.main_view_top_comments_txt));
		assertEquals("12", text(main, R.id.main_view_top_fans_txt));
		assertEquals("5", text(main, R.id.main_view_top_recommendation_txt));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_view_certification).getVisibility());

		// A second launch reaches the home screen without typing anything. No recorded request
		// text contains password=.
		launch();
		next(MainActivity.class);
		assertFalse(backend.requests().toString().contains("password="));
	}

	@Test
	public void logInRefusalsShowTheirMessages() throws Exception {
		backend.addMember(MOBILE, PASSWORD, "王老师");
		StartActivity start = launch();
		type(start, R.id.act_start_login_name_etext, MOBILE);
		click(start, R.id.act_start_login_btn);
		// An empty password is refused with the hint toast.
		assertEquals(start.getString(R.string.start_pwd_hint), toast());

		// A 7-digit number is refused as a phone number.
		type(start, R.id.act_start_login_name_etext, "1380013");
		type(start, R.id.act_start_login_pwd_etext, PASSWORD);
		click(start, R.id.act_start_login_btn);
		assertEquals(start.getString(R.string.start_phone_failed), toast());

		type(start, R.id.act_start_login_name_etext, MOBILE);
		type(start, R.id.act_start_login_pwd_etext, "wrong1");
		click(start, R.id.act_start_login_btn);
		// The backend's refusal text is shown as a toast, and no screen is started.
		waitFor(() -> "密码错误".equals(toast()));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Opens the registration screen for the identity's row and asks for a code. */
	private RegisterActivity openRegister(int identityRow) throws Exception {
		// identityRow picks the expert or scholar row. The test waits for the success toast so the
		// code exists before lastCode reads it.
		StartActivity start = launch();
		click(start, R.id.act_start_reg_btn);
		ChooseIdentityActivity choose = next(ChooseIdentityActivity.class);
		click(choose, identityRow);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.reg_view_checkphoto_edittext, MOBILE);
		click(register, R.id.reg_view_getcode_resend_txt);
		waitFor(() -> register.getString(R.string.reg_reg_code_get_success).equals(toast()));
		type(register, R.id.reg_view_setinfo_pwd_edittext, PASSWORD);
		type(register, R.id.reg_view_setinfo_pwddouble_edittext, PASSWORD);
		type(register, R.id.reg_view_truename_edittext, "王老师");
		type(register, R.id.reg_view_school_edittext, "北京师范大学");
		type(register, R.id.reg_view_user_info_edittext, "从教十年");
		return register;
	}

	/** The submit button's result goes back through ChooseIdentityActivity to StartActivity. */
	private void finishRegistration(RegisterActivity register) throws Exception {
		click(register, R.id.reg_view_submit_btn);
		waitFor(register::isFinishing);
		assertEquals(register.getString(R.string.reg_success), toast());
		// The register result finishes a freshly built ChooseIdentityActivity. Its result then
		// goes to a new StartActivity, which opens the home screen.
		ChooseIdentityActivity choose = Robolectric.buildActivity(ChooseIdentityActivity.class).setup().get();
		returnResult(choose, register);
		assertTrue(choose.isFinishing());
		StartActivity start = launch();
		returnResult(start, choose);
		next(MainActivity.class);
	}

	@Test
	public void registerAsAnExpert() throws Exception {
		RegisterActivity register = openRegister(R.id.choose_identity_expert_layout);
		type(register, R.id.reg_view_authcode_edittext, backend.lastCode(MOBILE));
		click(register, R.id.reg_view_submit_btn);
		// Submitting without a place shows this toast and opens the place picker. Setting its
		// month wheel to item 2 shows 河北 on screen, which is stored as 河北省 with the city 石家庄市.
		assertEquals(register.getString(R.string.reg_write_place_null_failed), toast());
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.month)).setCurrentItem(2);
		clickInDialog(R.id.btn_datetime_sure);
		assertEquals("河北", text(register, R.id.reg_view_place_provice));
		click(register, R.id.reg_view_submit_btn);
		assertEquals(register.getString(R.string.reg_write_work_null_failed), toast());
		type(register, R.id.reg_view_work_edittext, "高级教师");
		type(register, R.id.reg_view_goodat_edittext, "小学数学");

		finishRegistration(register);

		Map<String, Object> member = backend.member(MOBILE);
		assertEquals("河北省", member.get("province"));
		assertEquals("石家庄市", member.get("city"));
		// The expert row registers identity "0".
		assertEquals("0", member.get("identity"));
		assertEquals("高级教师", member.get("title"));
		assertEquals("小学数学", member.get("specialty"));
	}

	@Test
	public void registerAsAScholarAfterAWrongCode() throws Exception {
		RegisterActivity register = openRegister(R.id.choose_identity_scholar_layout);
		assertEquals(register.getString(R.string.act_reg_title_scholar), text(register, R.id.top_view_title_txt));
		String code = backend.lastCode(MOBILE);
		// Types a code that always differs from the real one: 4321 when the real code is 1234,
		// otherwise 1234.
		type(register, R.id.reg_view_authcode_edittext, code.equals("1234") ? "4321" : "1234");
		click(register, R.id.reg_view_place_provice);
		// Accepting the picker unchanged gives 北京市.
		clickInDialog(R.id.btn_datetime_sure);
		type(register, R.id.reg_view_academy_edittext, "教育学院");
		click(register, R.id.reg_view_submit_btn);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
		// A wrong code creates no member.
		assertNull(backend.member(MOBILE));

		type(register, R.id.reg_view_authcode_edittext, code);
		finishRegistration(register);

		Map<String, Object> member = backend.member(MOBILE);
		assertEquals("北京市", member.get("province"));
		assertEquals("1", member.get("identity"));
		// A scholar's academy is stored under title.
		assertEquals("教育学院", member.get("title"));
	}

	@Test
	public void resetAForgottenPasswordThenLogIn() throws Exception {
		backend.addMember(MOBILE, PASSWORD, "王老师");
		StartActivity start = launch();
		click(start, R.id.act_start_login_forget_pwd);
		ForgetActivity forget = next(ForgetActivity.class);
		type(forget, R.id.forget_view_checkphoto_edittext, MOBILE);
		click(forget, R.id.forget_view_getcode_resend_txt);
		waitFor(() -> forget.getString(R.string.reg_reg_code_get_success).equals(toast()));
		type(forget, R.id.forget_view_authcode_edittext, backend.lastCode(MOBILE));
		click(forget, R.id.forget_view_submit_btn);
		// The first submit checks the code and reveals the new-password fields; the second submit
		// sets the password.
		waitFor(() -> forget.findViewById(R.id.forget_view_inputpwd_lin).getVisibility() == View.VISIBLE);
		type(forget, R.id.forget_view_setinfo_pwd_edittext, "newpass1");
		type(forget, R.id.forget_view_setinfo_pwddouble_edittext, "newpass1");
		click(forget, R.id.forget_view_submit_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sure_login_dialog_btn) != null);
		clickInDialog(R.id.sure_login_dialog_btn);

		assertTrue(forget.isFinishing());
		assertTrue(backend.checkPassword(MOBILE, "newpass1"));
		returnResult(start, forget);
		next(MainActivity.class);
		// Logging in after the reset also sends no request containing password=.
		assertFalse(backend.requests().toString().contains("password="));
	}

	@Test
	public void homeShowsTheTaskDotWhileItemsWaitAndBackTwiceCloses() throws Exception {
		backend.addMember(MOBILE, PASSWORD, "王老师");
		ActivityController<MainActivity> controller = logInController(MOBILE, PASSWORD);
		MainActivity main = controller.get();
		// Waits for the message count so the first load is done before checking the task dot.
		waitFor(() -> "0".equals(text(main, R.id.main_view_msg_count_txt)));
		assertEquals(View.GONE, main.findViewById(R.id.main_view_task_count_txt).getVisibility());

		// A question addressed to the member shows the task dot and raises the message count to 1
		// after the screen resumes.
		backend.ask(MOBILE, "北京", "小明", "5", "0", "孩子不爱写作业", "", "");
		controller.pause().resume();
		waitFor(() -> main.findViewById(R.id.main_view_task_count_txt).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.main_view_msg_count_txt));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast; the second one finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_txt), toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstallOrLater() throws Exception {
		backend.offerVersion("1.0.1", "修复若干问题");
		Application app = RuntimeEnvironment.getApplication();
		launch();
		// A one-element array lets the lambda keep the intent it pops. Started services are popped
		// until UpdateService appears.
		Intent[] service = new Intent[1];
		waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
				&& service[0].getComponent().getClassName().equals(UpdateService.class.getName()));
		// Runs the service by hand with the captured intent. This saves the APK and starts the
		// start screen with UPDATE_SYSTEM.
		Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);

		Intent prompt = nextStarted();
		assertEquals(StartActivity.class.getName(), prompt.getComponent().getClassName());
		assertTrue(prompt.getBooleanExtra("UPDATE_SYSTEM", false));
		// The APK is saved under external storage at the path the install intent points to.
		File apk = new File(Environment.getExternalStorageDirectory(), "twoorangesexpert/download/TwoOrangesExpert.apk");
		assertEquals("stand-in APK of version 1.0.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		Robolectric.buildActivity(StartActivity.class, prompt).setup();
		// Accepting the prompt opens the saved file with ACTION_VIEW.
		clickInDialog(R.id.dialog_callphone_btns_call);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());

		StartActivity later = Robolectric.buildActivity(StartActivity.class, prompt).setup().get();
		// Choosing later returns to the login form.
		clickInDialog(R.id.dialog_callphone_btns_cancel);
		assertTrue(later.findViewById(R.id.act_start_login_btn).isShown());
		TwoOrangesExpertApplication expertApp = (TwoOrangesExpertApplication) app;
		// Clears the version description, then relaunches and waits until it is set again. Only
		// then are the started services checked, and none of them may be UpdateService.
		expertApp.setVersionDesc(null);
		launch();
		waitFor(() -> expertApp.getVersionDesc() != null);
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			assertFalse(started.getComponent().getClassName().equals(UpdateService.class.getName()));
		}
	}

	@Test
	public void versionsAreComparedPartByPartAsNumbers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Compared as text, "1.10.0" sorts before "1.9.0" because '1' < '9'. Compared part by part
		// as numbers, 10 > 9, so the update service must start.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
		backend.offerVersion("1.10.0", "修复若干问题");
		launch();
		Intent[] service = new Intent[1];
		waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
				&& service[0].getComponent().getClassName().equals(UpdateService.class.getName()));
	}

	@Test
	public void logOutReturnsToTheLoginScreenWithoutAutoLogin() throws Exception {
		backend.addMember(MOBILE, PASSWORD, "王老师");
		MainActivity main = logIn(MOBILE, PASSWORD);
		click(main, R.id.main_view_top_set_lin);
		SetAndHelpActivity set = next(SetAndHelpActivity.class);
		click(set, R.id.setandhelp_view_logout_txt);
		// Advances the clock a second so delayed logout work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		next(MainActivity.class);
		StartActivity start = next(StartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((TwoOrangesExpertApplication) start.getApplication()).getIsLogin());
		// The password field is empty and nothing is started, so the start screen does not log in
		// by itself.
		assertEquals("", text(start, R.id.act_start_login_pwd_etext));
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
