/*
 * A stand-in for a sound card's microphone: the Line members that MicMixer and MicLine share,
 * neither of which has controls or listeners.
 */
package stubs.mic;

import javax.sound.sampled.Control;
import javax.sound.sampled.LineListener;

abstract class NoControls {

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("no controls");
	}

	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
