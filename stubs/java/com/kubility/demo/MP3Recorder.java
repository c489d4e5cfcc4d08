// Stand-in for the com.kubility.demo MP3 recorder: the microphone and speaker are not rebuilt.
// Recording writes, at the path the code gives, a silent MP3 (MPEG-1 Layer III, 48 kHz, 32 kbit/s
// mono: 96-byte frames of 24 ms each) as long as the recording lasted; getLength reads a file's
// length in milliseconds from its frames. Playing a file lasts that long and then calls the
// listener's audioRecorderDidPlayFinish on the main thread.
package com.kubility.demo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private static final int FRAME_BYTES = 96;
	private static final int FRAME_MILLIS = 24;
	// 帧头：MPEG-1 Layer III，无CRC，32kbit/s，48kHz，单声道；其余为0（静音）
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x14, (byte) 0xC0 };

	public interface MP3RecorderListener {
		void audioRecorderDidPlayFinish(MP3Recorder recorder);

		void audioRecorderDidChangeVolumn(MP3Recorder recorder, int level);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MP3RecorderListener listener;
	private String recordingPath;
	private long recordStart;
	private String loadedAudioPath;
	private final Runnable playFinish = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.audioRecorderDidPlayFinish(MP3Recorder.this);
			}
		}
	};

	public void setAudioRecorderListener(MP3RecorderListener listener) {
		this.listener = listener;
	}

	public void startRecord(String path) {
		recordingPath = path;
		recordStart = SystemClock.uptimeMillis();
	}

	/**
	 * 停止录音，写出录音文件
	 */
	public void stopRecord() {
		if (recordingPath == null) {
			return;
		}
		long millis = SystemClock.uptimeMillis() - recordStart;
		int frames = (int) (millis / FRAME_MILLIS);
		File file = new File(recordingPath);
		recordingPath = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] frame = new byte[FRAME_BYTES];
				System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
				for (int i = 0; i < frames; i++) {
					out.write(frame);
				}
			} finally {
				out.close();
			}
			loadedAudioPath = file.getAbsolutePath();
		} catch (IOException e) {
			loadedAudioPath = null;
		}
	}

	public String getLoadedAudioPath() {
		return loadedAudioPath;
	}

	/**
	 * 音频长度（毫秒）
	 */
	public long getLength(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return 0;
		}
		return file.length() / FRAME_BYTES * FRAME_MILLIS;
	}

	public void startPlaying(String path) {
		stopPlaying();
		handler.postDelayed(playFinish, getLength(path));
	}

	public void stopPlaying() {
		handler.removeCallbacks(playFinish);
	}

	public void destroy() {
		recordingPath = null;
		stopPlaying();
	}
}
