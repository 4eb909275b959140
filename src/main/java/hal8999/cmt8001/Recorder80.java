package hal8999.cmt8001;

import hal8999.util.SoundUtil80;
import hal8999.util.Utilities80;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the default capture line into a WAV file (44100 Hz, 8-bit, unsigned, mono) until
 * close() is called from another thread.
 */
public final class Recorder80 implements Runnable {

	/*
	 * 録音形式
	 */
	private static final int RATE = 44100;

	/*
	 * 録音先
	 */
	private File wav;

	/*
	 * 録音ライン
	 */
	private TargetDataLine line;

	/*
	 * 停止フラグ
	 */
	private boolean closed;

	/**
	 * コンストラクタ
	 */
	public Recorder80(final File wav) {
		this.wav = wav;
	}

	/**
	 * 録音: blocks until close().
	 */
	public void execute() {
		AudioFormat format = new AudioFormat(
				AudioFormat.Encoding.PCM_UNSIGNED, RATE, 8, 1, 1, RATE, false);
		TargetDataLine tdl;
		try {
			tdl = AudioSystem.getTargetDataLine(format);
			tdl.open(format);
		} catch (LineUnavailableException e) {
			System.out.println(Utilities80.getErrMessage(e));
			return;
		} catch (IllegalArgumentException e) {
			System.out.println(Utilities80.getErrMessage(e));
			return;
		}
		// A close() that came before the line was open ends the recording at once.
		synchronized (this) {
			line = tdl;
			if (closed) {
				tdl.close();
			}
		}
		tdl.start();
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(wav, false));
			SoundUtil80.writeHeader(out, RATE);
			byte[] buf = new byte[RATE / 10];
			int n;
			// A stopped or closed line returns what is left, then 0.
			while ((n = tdl.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			System.out.println(Utilities80.getErrMessage(e));
		} finally {
			tdl.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Utilities80.abend(e);
				}
				SoundUtil80.correctHeader(wav);
			}
		}
	}

	/**
	 * 録音を停止
	 */
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (line != null) {
			line.stop();
			line.close();
		}
	}

	/**
	 * スレッドRUN
	 */
	public void run() {
		execute();
	}

}
