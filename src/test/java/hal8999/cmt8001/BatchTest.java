/*
 * End-to-end tests of the command line: each case starts the program in a child JVM inside a
 * shared temporary folder holding a generated t.wav, then checks what it printed, its exit status
 * and the .mod.wav, .fsk, .cmt, .cas and .log files written beside the input.
 */
package hal8999.cmt8001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line jobs, each run as its users run it: a child java process.
 */
public class BatchTest {

	/**
	 * One folder for the whole class, so every test reads the t.wav written once in tape() and may
	 * see files earlier tests left.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File dir;

	@BeforeClass
	public static void tape() throws IOException {
		dir = tmp.getRoot();
		TapeWav.write(new File(dir, "t.wav"));
	}

	/** Runs the program in dir; returns what it printed, then its exit status. */
	static String run(File dir, String... args) throws Exception {
		// The child runs the same java and class path as the tests, so it runs the code under
		// test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "hal8999.cmt8001.cmt8001"));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so error lines land in the returned text in the order
		// printed.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		// waitFor comes after the output is drained, so the child never stalls on a full pipe; the
		// status ends the string, as in "exit 1".
		return out.toString() + "exit " + p.waitFor();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void versionAndHelp() throws Exception {
		String out = run(dir, "-version");
		for (String v : new String[] {"Wav2Wav : Version", "Wav2Fsk : Version", "Fsk2Cmt : Version",
				"CmtUtil : Version", cmt8001.TITLE, cmt8001.VERSION, "exit 1"}) {
			// -version prints every component's version line and exits with status 1.
			assertTrue(v, out.contains(v));
		}
		// An option without an input file gives the banner alone.
		out = run(dir, "-hpf");
		assertTrue(out, out.contains(cmt8001.TITLE) && out.endsWith("exit 1"));
		assertFalse(out, out.contains("Wav2Fsk : Version"));
		// -help prints exactly what -hpf without a file prints.
		assertEquals(out, run(dir, "-help"));
	}

	@Test
	public void filterWav() throws Exception {
		String out = run(dir, "t.wav", "-w2w", "-lpf=2", "-hpf");
		assertTrue(out, out.contains("t.mod.wav [44100Hz]\n"));
		AudioFormat f = AudioSystem.getAudioFileFormat(new File(dir, "t.mod.wav")).getFormat();
		assertEquals(44100, f.getSampleRate(), 0);
		assertEquals(8, f.getSampleSizeInBits());
		assertEquals(1, f.getChannels());
		// The filtered copy must have the source's byte count, so filtering keeps the format and
		// the length.
		assertEquals(new File(dir, "t.wav").length(), new File(dir, "t.mod.wav").length());
	}

	@Test
	public void wavToCmt() throws Exception {
		String out = run(dir, "t.wav", "-lpf=1", "-fsk=CD");
		assertTrue(out, out.contains("[OK]") && !out.contains("[ERROR]"));
		assertTrue(new File(dir, "t.fsk").length() > 0);
		assertArrayEquals(TapeWav.bytes(), Files.readAllBytes(new File(dir, "t.cmt").toPath()));
		String cas = read(new File(dir, "t.cas"));
		// Traced through CasFile: USART 0x20 becomes "20", 16 bytes, offset 0, then the BASIC
		// note; the next block starts at offset 16, the first block's size.
		assertTrue(cas, cas.contains("DATA\t20\t16\tt.cmt\t0\t//\tBASIC \"HELLO \" 16byte\n"));
		assertTrue(cas, cas.contains("DATA\t20\t8\tt.cmt\t16\t//\tDATA 8byte\n"));
		assertTrue(read(new File(dir, "t.log")).contains("-> 0x3A"));
	}

	@Test
	public void fskToCmt() throws Exception {
		File fsk = new File(dir, "f.fsk");
		// A first run makes t.fsk, copied to f.fsk so the later runs start from FSK and skip
		// Wav2Fsk.
		run(dir, "t.wav", "-lpf=0", "-hpf", "-low");
		Files.copy(new File(dir, "t.fsk").toPath(), fsk.toPath());
		String out = run(dir, "f.fsk", "-fsk=CD");
		assertTrue(out, out.contains("[OK]") && !out.contains("Wav2Fsk"));
		assertArrayEquals(TapeWav.bytes(), Files.readAllBytes(new File(dir, "f.cmt").toPath()));
		assertTrue(new File(dir, "f.log").length() > 0);
		// 1200 baud finds no byte in a 600 baud tape; a code that is no hex is an error.
		out = run(dir, "f.fsk", "-fsk=CE");
		// Each run rewrites f.cmt, so an empty file means no block was found.
		assertEquals(0, new File(dir, "f.cmt").length());
		out = run(dir, "f.fsk", "-fsk=ZZ");
		assertTrue(out, out.contains("[ERROR]\nFsk2Cmt : java.lang.NumberFormatException"));
	}

	@Test
	public void errors() throws Exception {
		File empty = new File(dir, "e.wav");
		empty.createNewFile();
		String out = run(dir, "e.wav", "-lpf=1");
		assertTrue(out, out.contains("[ERROR]\nWav2Fsk : No Data\n" + empty.getPath()));

		Files.write(new File(dir, "n.wav").toPath(), "not a wave file".getBytes());
		out = run(dir, "n.wav", "-lpf=1");
		assertTrue(out, out.contains("[ERROR]\nWaveInputStream : 'RIFF' Chunk Error"));

		// A stereo 16-bit wave is refused, with the format fields listed.
		TapeWav.wav(new File(dir, "s.wav"), new byte[400], 44100, 2, 16);
		out = run(dir, "s.wav", "-w2w");
		assertTrue(out, out.contains("[ERROR]\nWaveInputStream : 'fmt ' Subchunk Error\n"
				+ "AudioFormat = 1\nNumChannels = 2 (Unsupported)\nBitsPerSample = 16 (Unsupported)"));

		// A header line, then two M rows; the third line's "x" fails to parse, and the message
		// names Line(3).
		Files.write(new File(dir, "b.fsk").toPath(), "44100\nM\t18\nM\tx\n".getBytes());
		out = run(dir, "b.fsk", "-fsk=CD");
		String msg = "Fsk2Cmt : java.lang.NumberFormatException: For input string: \"x\"\nLine(3) : M\tx";
		assertTrue(out, out.contains("[ERROR]\n" + msg));
		// CasFile writes an ERROR line for each message line, so each newline becomes a newline
		// plus "ERROR\t".
		assertTrue(read(new File(dir, "b.cas")).contains("ERROR\t" + msg.replace("\n", "\nERROR\t")));
		assertTrue(read(new File(dir, "b.log")).contains(msg));

		out = run(dir, "t.txt", "-lpf=1");
		assertTrue(out, out.contains("Unknown Suffix : " + new File(dir, "t.txt").getCanonicalPath()));
		out = run(dir, "n.wav", "-zzz");
		assertTrue(out, out.contains("-zzz : Unknown Option"));
	}
}
