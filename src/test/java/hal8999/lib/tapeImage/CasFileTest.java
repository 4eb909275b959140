/*
 * Checks how CmtUtil.getNote names a block from its first bytes, and that one Cassette's events
 * become a .cmt of data bytes and a tab-separated .cas listing.
 */
package hal8999.lib.tapeImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CasFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getNote() {
		int[] basic = {0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 'H', 'E', 'L', 'L', 'O', ' '};
		// Ten 0xD3 bytes then a name make a BASIC header; only 9 counted bytes, or a broken run,
		// give DATA.
		assertEquals("BASIC \"HELLO \" 300byte", CmtUtil.getNote(basic, 16, 300));
		assertEquals("DATA 9byte", CmtUtil.getNote(basic, 9, 9));
		basic[9] = 0;
		assertEquals("DATA 16byte", CmtUtil.getNote(basic, 16, 16));
		// 0x3A then a two-byte address reads as MON with that address; with two bytes it is DATA.
		assertEquals("MON C00F 40byte", CmtUtil.getNote(new int[] {0x3A, 0xC0, 0x0F, 0, 0}, 3, 40));
		assertEquals("DATA 2byte", CmtUtil.getNote(new int[] {0x3A, 0xC0, 0x0F}, 2, 2));
	}

	@Test
	public void casOffsetsAndUsart() throws Exception {
		Cassette cdr = new Cassette();
		cdr.writeLABEL("L");
		cdr.recMARK(16);
		cdr.open("*FSK\ta", null, 0L);
		cdr.write(1);
		cdr.write(2);
		cdr.write(3);
		cdr.open("*FSK\tb", null, 0L);
		cdr.write(4);
		cdr.writeUSART(0x22);
		cdr.close("DATA 1byte");
		cdr.close();
		cdr.writeERROR("E1\nE2");
		File cmt = tmp.newFile("t.cmt");
		File cas = tmp.newFile("t.cas");
		CmtFile.createCmtFile(cmt, cdr);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(cmt.toPath()));
		CasFile.createCasFile(cas, cdr, cmt, null);
		// DATA lines give the USART byte or --, the count, the .cmt and the offset into it (3 for
		// the second block); each error line becomes its own ERROR.
		assertEquals("LABEL\tL\nMARK\t16\n*FSK\ta\nDATA\t--\t3\tt.cmt\t0\t//\n"
				+ "*FSK\tb\nDATA\t22\t1\tt.cmt\t3\t//\tDATA 1byte\nERROR\tE1\nERROR\tE2\n",
				new String(Files.readAllBytes(cas.toPath())));
		CasFile.createCasFile(cas, cdr, null, "UTF-8");
		assertEquals("DATA\t22\t1\t//\tDATA 1byte", Files.readAllLines(cas.toPath()).get(5));
	}
}
