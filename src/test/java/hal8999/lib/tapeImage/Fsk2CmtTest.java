package hal8999.lib.tapeImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fsk2Cmt on .fsk lines written here, at 600 baud: a SPACE line is a 1200 Hz cycle, a MARK line a
 * 2400 Hz cycle, two SPACE or four MARK lines a bit.
 */
public class Fsk2CmtTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String lines(String line, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(line).append('\n');
		}
		return b.toString();
	}

	/** Decodes the lines at -fsk=CD and returns the CAS it gives. */
	private String decode(String fsk, BufferedWriter log) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("44100\n" + fsk).getBytes());
		Cassette cdr = new Cassette();
		Fsk2Cmt.execute(cdr, log, false, f, "CD");
		File cas = tmp.newFile();
		CasFile.createCasFile(cas, cdr, null, null);
		return new String(Files.readAllBytes(cas.toPath()));
	}

	@Test
	public void withoutLog() throws Exception {
		assertEquals("MARK\t2\n", decode("M\t18\n", null));
	}

	@Test
	public void blocksPendingBitAtEof() throws Exception {
		// A leader, a start bit, the byte 0x00 and its stop bit, then three trailer MARK lines.
		String fsk = lines("M\t18", 48) + lines("S\t37", 18) + lines("M\t18", 4 + 3);
		StringWriter log = new StringWriter();
		BufferedWriter out = new BufferedWriter(log);
		String cas = decode(fsk, out);
		out.flush();
		assertTrue(cas, cas.endsWith("DATA\t--\t1\t//\tDATA 1byte\nMARK\t6\n"));
		assertTrue(log.toString(), log.toString().contains("[1] 600baud\n"));
	}

	@Test
	public void blanksLongerThanTenSeconds() throws Exception {
		// Each blank ends otherwise: at a MARK, at a SPACE and at the end of the file.
		String blank = "blank\t600000\n";
		assertEquals("BLANK\t65306\nMARK\t2\nBLANK\t65306\nSPACE\t4\nBLANK\t65306\n",
				decode(blank + "M\t18\n" + blank + "S\t37\n" + blank,
						new BufferedWriter(new StringWriter())));
	}
}
