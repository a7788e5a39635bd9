package com.solvolia.twooranges.expert.util.audio;

import android.os.AsyncTask;

/**
 * Runs the given audio work (stop, encode, upload) off the UI thread.
 */
public class AudioTask extends AsyncTask<String, Void, Void> {

	private doAudioChanges audioChanges;

	public AudioTask(doAudioChanges audioChanges) {
		this.audioChanges = audioChanges;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The String params are ignored. This runs on the AsyncTask worker thread, so onDoAudio
		// must not touch views.
		audioChanges.onDoAudio();
		return null;
	}

	/** The work to run in the background. */
	public interface doAudioChanges {
		void onDoAudio();
	}
}
