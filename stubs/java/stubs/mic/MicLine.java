/*
 * A stand-in for a sound card's microphone: a TargetDataLine that delivers, in the format it is
 * opened with, the audio of the WAV file named by the system property stubs.mic, paced at the
 * format's real rate, then silence (0x80); silence only when the property is unset. After stop()
 * or close(), read() returns what is left and no more.
 */
package stubs.mic;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

final class MicLine extends NoControls implements TargetDataLine {

	static final DataLine.Info INFO = new DataLine.Info(TargetDataLine.class,
			new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 44100, 8, 1, 1, 44100, false));

	private AudioFormat format;
	private AudioInputStream source;
	private boolean open;
	private boolean running;
	private long startNanos;
	/** Bytes due by the time the line stopped. */
	private long dueAtStop;
	private long delivered;

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		open(format);
	}

	public synchronized void open(AudioFormat format) throws LineUnavailableException {
		String wav = System.getProperty("stubs.mic");
		try {
			source = (wav == null) ? null
					: AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(wav)));
		} catch (IOException e) {
			throw new LineUnavailableException(e.toString());
		} catch (UnsupportedAudioFileException e) {
			throw new LineUnavailableException(e.toString());
		}
		this.format = format;
		open = true;
	}

	public void open() throws LineUnavailableException {
		open(INFO.getFormats()[0]);
	}

	public synchronized void start() {
		if (open && !running) {
			startNanos = System.nanoTime() - (long) (dueAtStop * 1e9 / bytesPerSecond());
			running = true;
		}
	}

	public synchronized void stop() {
		if (running) {
			dueAtStop = due();
			running = false;
			notifyAll();
		}
	}

	/** The source stays open until what is left has been read. */
	public synchronized void close() {
		stop();
		open = false;
		closeSource();
	}

	private void closeSource() {
		if (!open && delivered >= dueAtStop && source != null) {
			try {
				source.close();
			} catch (IOException e) {
				// nothing more to read
			}
			source = null;
		}
	}

	/** Blocks until len bytes are due, as a real line's read does; once stopped, what is left. */
	public synchronized int read(byte[] b, int off, int len) {
		len -= len % format.getFrameSize();
		while (running && due() - delivered < len) {
			long wait = (long) ((len - (due() - delivered)) * 1000 / bytesPerSecond());
			try {
				wait(Math.max(1, wait));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!running) {
			len = (int) Math.max(0, Math.min(len, dueAtStop - delivered));
		}
		int n = 0;
		try {
			while (source != null && n < len) {
				int r = source.read(b, off + n, len - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
			// the rest is silence
		}
		for (; n < len; n++) {
			b[off + n] = (byte) 0x80;
		}
		delivered += len;
		closeSource();
		return len;
	}

	private long due() {
		if (!running) {
			return dueAtStop;
		}
		return (long) ((System.nanoTime() - startNanos) / 1e9 * bytesPerSecond());
	}

	private double bytesPerSecond() {
		return format.getFrameRate() * format.getFrameSize();
	}

	public synchronized int available() {
		return (int) Math.min(Integer.MAX_VALUE, due() - delivered);
	}

	public void drain() {
	}

	public void flush() {
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return running;
	}

	public AudioFormat getFormat() {
		return (format != null) ? format : INFO.getFormats()[0];
	}

	public int getBufferSize() {
		return (int) (getFormat().getFrameRate() * getFormat().getFrameSize());
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return delivered / getFormat().getFrameSize();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / getFormat().getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return INFO;
	}

	public synchronized boolean isOpen() {
		return open;
	}
}
