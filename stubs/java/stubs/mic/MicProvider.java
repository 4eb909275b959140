/*
 * A stand-in for a sound card's microphone: offers one Mixer with one TargetDataLine that plays
 * the WAV file named by the system property stubs.mic. For tests and tries only, never in the jar.
 */
package stubs.mic;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class MicProvider extends MixerProvider {

	private static final Mixer MIXER = new MicMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {MIXER.getMixerInfo()};
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(MIXER.getMixerInfo())) {
			return MIXER;
		}
		throw new IllegalArgumentException("not this provider's mixer: " + info);
	}
}
