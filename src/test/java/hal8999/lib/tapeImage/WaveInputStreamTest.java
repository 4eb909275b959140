/*
 * Feeds WaveInputStream hand-built chunks after a RIFF/WAVE header and fmt chunk, checking that an
 * odd-sized chunk is skipped with its pad byte and that input ending before a data chunk throws.
 */
package hal8999.lib.tapeImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hal8999.cmt8001.TapeWav;
import hal8999.util.Exception80;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaveInputStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** RIFF, WAVE and an 8-bit mono 44100 Hz format chunk, then the bytes given. */
	private WaveInputStream wave(String rest) throws Exception {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		// The first 36 bytes of TapeWav's file are RIFF, WAVE and the fmt chunk; its data chunk
		// header is left out.
		h.write(Files.readAllBytes(TapeWav.wav(tmp.newFile(), new byte[0], 44100, 1, 8).toPath()), 0, 36);
		h.write(rest.getBytes("US-ASCII"));
		return new WaveInputStream(
				new BufferedInputStream(new ByteArrayInputStream(h.toByteArray())), 0, false);
	}

	@Test(timeout = 10000)
	public void oddChunkIsPadded() throws Exception {
		// The 3-byte LIST chunk is followed by one pad byte, so the reader must skip 4 bytes to
		// land on data.
		WaveInputStream w = wave("LIST\3\0\0\0abc\0data\2\0\0\0\1\2");
		assertEquals(2, w.getSampleLength());
		assertEquals(1, w.read());
		assertEquals(2, w.read());
		assertEquals(-1, w.read());
	}

	@Test(timeout = 10000)
	public void endsBeforeData() throws Exception {
		for (String rest : new String[] {"", "LIST", "LIST\4\0\0\0ab"}) {
			try {
				wave(rest);
				fail(rest);
			} catch (Exception80 e) {
				assertEquals(rest, "WaveInputStream : '????' Subchunk Error", e.getMessage());
			}
		}
	}
}
