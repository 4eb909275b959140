/*
 * Checks that correctHeader, on a WAV written by writeHeader and cut before its data chunk,
 * rewrites the RIFF size to match the file.
 */
package hal8999.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundUtil80Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 10000)
	public void correctHeaderWithoutData() throws Exception {
		File wav = tmp.newFile();
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(wav));
		SoundUtil80.writeHeader(out, 44100);
		out.close();
		// Cut before its data chunk, the file keeps its bytes but for the RIFF size.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(wav.toPath()), 36);
		Files.write(wav.toPath(), cut);
		SoundUtil80.correctHeader(wav);
		// The RIFF size counts all but the first 8 bytes: 36 - 8 = 28.
		cut[4] = 28;
		assertArrayEquals(cut, Files.readAllBytes(wav.toPath()));
	}
}
