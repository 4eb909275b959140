package hal8999.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Utilities80Test {

	@Test
	public void changeSuffix() {
		assertEquals("d/t.fsk", Utilities80.changeSuffix("d/t.wav", ".fsk"));
		assertEquals("d/t.mod.wav", Utilities80.changeSuffix("d/t.wav", ".mod.wav"));
		assertEquals("d/t.mod.cmt", Utilities80.changeSuffix("d/t.mod.wav", ".cmt"));
		// A dot in a folder name is no extension.
		assertEquals("d.x/t.cmt", Utilities80.changeSuffix("d.x/t", ".cmt"));
	}

	@Test
	public void getInt() {
		int[] baud = {600, 300, 600, 1200};
		assertEquals(1200, Utilities80.getInt("-baud=1200", 600, baud, false));
		// list[0] is the current value, not a choice.
		assertEquals(300, Utilities80.getInt("-LPF=7", 300, new int[] {7, 0, 1, 2}, true));
		try {
			Utilities80.getInt("-baud=fast", 600, baud, false);
			throw new AssertionError("no NumberFormatException");
		} catch (NumberFormatException e) {
			// cmt8001cfg catches it
		}
	}
}
