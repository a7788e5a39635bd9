package com.solvolia.twooranges.expert.util;

import android.os.Environment;

/**
 * File locations and fixed addresses shared across the app.
 */
public final class ConstantsApi {

	private ConstantsApi() {
	}

	/** Folder of the recorded voice messages; created before each recording. */
	public static final String MEDIA_AUDIO_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/twoorangesexpert/audio";
	/** Raw PCM capture that is encoded into MP3_AUDIO_FILE when a recording ends. */
	public static final String RAW_AUDIO_FILE = MEDIA_AUDIO_PATH + "/record.raw";
	/** MP3 file of the current recording; each new recording sets a new name. */
	public static String MP3_AUDIO_FILE = MEDIA_AUDIO_PATH + "/audio.mp3";
	/** Address UpdateService downloads the new APK from. */
	public static final String UPDATE_APK_URL = "http://api.service.example/professor/config/apk";
}
