package hal8999.cmt8001;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Synthesizes a tape: 8-bit mono PCM at 44100 Hz, 600 baud FSK (a 0 bit is two cycles of 1200 Hz,
 * a 1 bit four cycles of 2400 Hz), each byte a start bit, eight data bits LSB first and two stop
 * bits, each block after a MARK leader of a second and before a short MARK trailer, blocks apart by
 * silence.
 */
public final class TapeWav {

	static final int RATE = 44100;

	/** A BASIC header and a data block. */
	static final int[][] BLOCKS = {
		{0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 'H', 'E', 'L', 'L', 'O', ' '},
		{0x00, 0x01, 0x7F, 0x80, 0xA5, 0x5A, 0xFF, 0x3A}};

	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	private int bit;

	static byte[] bytes() {
		byte[] b = new byte[BLOCKS[0].length + BLOCKS[1].length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((i < BLOCKS[0].length) ? BLOCKS[0][i] : BLOCKS[1][i - BLOCKS[0].length]);
		}
		return b;
	}

	static File write(File wav) throws IOException {
		TapeWav t = new TapeWav();
		t.silence(0.2);
		for (int[] block : BLOCKS) {
			t.bits(1, 600);
			for (int b : block) {
				t.bits(0, 1);
				for (int i = 0; i < 8; i++) {
					t.bits((b >> i) & 1, 1);
				}
				t.bits(1, 2);
			}
			t.bits(1, 60);
			t.silence(0.3);
		}
		return wav(wav, t.pcm.toByteArray(), RATE, 1, 8);
	}

	/** A WAV file of the given form around the sample bytes. */
	public static File wav(File wav, byte[] data, int rate, int channels, int bits) throws IOException {
		int align = channels * bits / 8;
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		h.write("RIFF".getBytes("US-ASCII"));
		le(h, 36 + data.length, 4);
		h.write("WAVEfmt ".getBytes("US-ASCII"));
		le(h, 16, 4);
		le(h, 1, 2);
		le(h, channels, 2);
		le(h, rate, 4);
		le(h, rate * align, 4);
		le(h, align, 2);
		le(h, bits, 2);
		h.write("data".getBytes("US-ASCII"));
		le(h, data.length, 4);
		h.write(data);
		FileOutputStream out = new FileOutputStream(wav);
		h.writeTo(out);
		out.close();
		return wav;
	}

	private static void le(ByteArrayOutputStream out, int v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((v >> (8 * i)) & 0xFF);
		}
	}

	private void bits(int bit, int count) {
		int hz = (bit == 0) ? 1200 : 2400;
		for (int n = 0; n < count; n++) {
			// Each bit starts a cycle: its low half, then its high half.
			int len = RATE / 600 + (bit++ % 2);
			for (int i = 0; i < len; i++) {
				pcm.write(128 - (int) Math.round(100 * Math.sin(2 * Math.PI * hz * i / RATE)));
			}
		}
	}

	private void silence(double s) {
		for (int i = 0; i < RATE * s; i++) {
			pcm.write(128);
		}
	}

	private TapeWav() {
	}
}
