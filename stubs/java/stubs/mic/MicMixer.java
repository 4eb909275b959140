/*
 * A stand-in for a sound card's microphone: the one Mixer of MicProvider, whose one line is a
 * MicLine. Members that AudioSystem does not call return plain defaults.
 */
package stubs.mic;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

final class MicMixer extends NoControls implements Mixer {

	private static final Mixer.Info INFO =
			new Mixer.Info("Stand-in microphone", "stubs", "plays the WAV named by stubs.mic", "1") { };

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] {MicLine.INFO};
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info info) {
		return info.matches(MicLine.INFO);
	}

	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("not supported: " + info);
		}
		return new MicLine();
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	public Line[] getSourceLines() {
		return new Line[0];
	}

	/**
	 * Empty even with a MicLine open, unlike Mixer, which lists open lines.
	 */
	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("no synchronization");
	}

	public void unsynchronize(Line[] lines) {
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public void open() {
	}

	public void close() {
	}

	/**
	 * Always true, since open() and close() do nothing here; a real Mixer is open only between
	 * them.
	 */
	public boolean isOpen() {
		return true;
	}
}
