package com.solvolia.twooranges.expert.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvolia.twooranges.expert.bean.Member;

/**
 * Holds the session (member, login flag), the version check result, the push client id and the
 * push switches, and sets up the image loader.
 */
public class TwoOrangesExpertApplication extends Application {
	/** SharedPreferences file for the app's settings. */
	public static final String PREFS_NAME = "twooranges_expert";
	/**
	 * Keys inside PREFS_NAME. Changing one makes saved choices fall back to the default of true.
	 */
	private static final String PREF_QUESTION_ALERT = "pref_is_question_alert";
	private static final String PREF_PUSH_IDEA = "pref_is_push_idea";

	/**
	 * These fields live only in memory. Unlike the two push switches they are not stored, so they
	 * start over when the process is restarted.
	 */
	private Member member;
	private boolean isLogin = false;
	private String versionCode;
	private String versionDesc;
	/** True once the user chose to update later, so the download is not started again. */
	private boolean isUpdate = false;
	/** Push client id, sent at login. */
	private String geTuiCid = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// The loader must be set up once before any screen uses it. Application.onCreate runs
		// before any activity or service of the process.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * Never null: before a login (or after the process was restarted) an empty Member is kept.
	 */
	public Member getMember() {
		if (member == null)
			member = new Member();
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/** Whether new questions are notified; stored, on by default. */
	public boolean getIsQuestionAlert() {
		// A fresh install has alerts on until the user turns them off.
		return getPrefs().getBoolean(PREF_QUESTION_ALERT, true);
	}

	public void setIsQuestionAlert(boolean isQuestionAlert) {
		// apply() writes to disk in the background, but the next getPrefs read already sees the
		// new value.
		getPrefs().edit().putBoolean(PREF_QUESTION_ALERT, isQuestionAlert).apply();
	}

	/** Whether idea (点子) notices are pushed; stored, on by default. */
	public boolean getIsPushIdea() {
		return getPrefs().getBoolean(PREF_PUSH_IDEA, true);
	}

	public void setIsPushIdea(boolean isPushIdea) {
		getPrefs().edit().putBoolean(PREF_PUSH_IDEA, isPushIdea).apply();
	}

	public String getGeTuiCid() {
		return geTuiCid;
	}

	public void setGeTuiCid(String geTuiCid) {
		this.geTuiCid = geTuiCid;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
