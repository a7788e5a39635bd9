package com.solvolia.twooranges.expert.util.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into a raw file and encodes it to MP3.
 * All methods may be called when nothing is being recorded, and twice in a row; they are
 * synchronized, so a recording cannot start while the previous one is still being encoded.
 */
public class AudioRecorderUtil {
	/**
	 * 16000 Hz mono 16-bit gives a raw file of 32000 bytes per second of speech.
	 */
	private static final int SAMPLE_RATE = 16000;
	/**
	 * At 32 kbps the MP3 grows by 4000 bytes per second, an eighth of the raw file.
	 */
	private static final int MP3_BITRATE = 32;//kbps

	private final String rawPath;//PCM 录入文件
	private String mp3Path;//转换后的 mp3 文件
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Written by the caller's thread and read by the recording thread.
	 */
	private volatile boolean isRecording = false;
	private long startTime;

	public AudioRecorderUtil(String rawPcmPath) {
		this.rawPath = rawPcmPath;
	}

	/**
	 * Starts recording into the raw file; mp3Path is where stopRecordingAndConvertFile writes.
	 * A recording still running is discarded first.
	 */
	public synchronized void startRecording(Context context, String mp3Path) {
		// The previous recording is stopped without encoding. Its raw file is then overwritten,
		// because opening the FileOutputStream truncates it.
		stopRecord();
		this.mp3Path = mp3Path;
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Set before the start is tried, so it changes even when the start fails.
		startTime = System.currentTimeMillis();
		try {
			record.startRecording();
		} catch (IllegalStateException e) {//没有录音权限或麦克风被占用
			e.printStackTrace();
			// audioRecord stays null, so a later stop call sees nothing recording and returns
			// false.
			record.release();
			return;
		}
		// Assigned only after a successful start, so a failed start never counts as recording.
		audioRecord = record;
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeRawFile(record, bufferSize);
			}
		});
		recordThread.start();
	}

	/** Epoch milliseconds of the last startRecording call. */
	public long getStartTime() {
		return startTime;
	}

	/** Stops recording and discards what was recorded. */
	public synchronized void stopRecording() {
		if (stopRecord()) {
			new File(rawPath).delete();
		}
	}

	/** Stops recording and encodes the raw file to the MP3 path given to startRecording. */
	public synchronized void stopRecordingAndConvertFile() {
		if (stopRecord()) {
			try {
				convertToMp3(mp3Path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The raw file is deleted even when encoding failed.
			new File(rawPath).delete();
		}
	}

	/**
	 * Ends the running recording and waits until the raw file is complete.
	 * @return false when nothing was being recorded
	 */
	private boolean stopRecord() {
		if (audioRecord == null) {
			return false;
		}
		isRecording = false;
		audioRecord.stop();//也让阻塞中的 read 返回
		try {
			// Waits until the writer has closed the raw file, so encoding or deleting never sees a
			// half-written file.
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.release();
		audioRecord = null;
		recordThread = null;
		return true;
	}

	/** Recording loop: copies the microphone's samples into the raw file until stopped. */
	private void writeRawFile(AudioRecord record, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		OutputStream out = null;
		try {
			out = new FileOutputStream(rawPath);
			while (isRecording) {
				int count = record.read(buffer, 0, buffer.length);
				// A negative count is an error code from read; it ends the recording.
				if (count < 0) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Encodes the little-endian 16-bit mono PCM of the raw file to a mono MP3. */
	private void convertToMp3(String path) throws IOException {
		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		InputStream in = new FileInputStream(rawPath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			int count;
			while ((count = in.read(pcm)) > 0) {
				// encodeBuffer returns how many MP3 bytes it wrote into mp3.
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
			}
			// Writes the last frames the encoder still holds; without this the end of the
			// recording is lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			encoder.close();
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
