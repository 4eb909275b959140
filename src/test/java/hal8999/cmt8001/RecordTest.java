/*
 * Drives the recorder through the GUI with the microphone in the stubs.mic package, which the
 * @Before method points at a synthesized tape through the stubs.mic system property. Each test
 * opens a window on a temporary folder, picks a target WAV from the REC... menu and records with
 * record(). record() clicks the button, holds until STOP shows, waits out the tape and clicks
 * again. assertRecorded then checks the file's format and that its samples start with the tape's.
 * The button test also converts the recording, and the dialog test checks that closing the
 * Recorder dialog before START cancels.
 */
package hal8999.cmt8001;

import static hal8999.cmt8001.Gui.button;
import static hal8999.cmt8001.Gui.click;
import static hal8999.cmt8001.Gui.menu;
import static hal8999.cmt8001.Gui.waitFor;
import static hal8999.cmt8001.GuiTest.text;
import static hal8999.cmt8001.GuiTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Recording from the window, through the stand-in microphone in stubs/ playing a tape.
 */
public class RecordTest {

	/** Longer than the tape, which lasts about 3.4 s. */
	private static final long TAPE_MILLIS = 3700;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File tape;

	@Before
	public void microphone() throws Exception {
		dir = tmp.getRoot().getCanonicalFile();
		tape = Gui.tape(dir, "tape.wav");
		// MicLine reads this property when its line opens, so it must be set before any recording
		// starts; if it is unset, the line yields only silence (0x80).
		System.setProperty("stubs.mic", tape.getPath());
	}

	@After
	public void closeAll() throws Exception {
		// Cleared so that a later test recording without this setup gets silence rather than a
		// tape in a deleted folder.
		System.clearProperty("stubs.mic");
		for (Window w : Window.getWindows()) {
			Gui.close(w);
		}
	}

	/** A complete 8-bit mono 44100 Hz WAV that begins with the tape's audio. */
	private void assertRecorded(File rec) throws Exception {
		AudioFormat f = AudioSystem.getAudioFileFormat(rec).getFormat();
		assertEquals(44100, f.getSampleRate(), 0);
		assertEquals(8, f.getSampleSizeInBits());
		assertEquals(1, f.getChannels());
		byte[] played = Files.readAllBytes(tape.toPath());
		byte[] got = Files.readAllBytes(rec.toPath());
		assertTrue(got.length >= played.length);
		// 44 is the length of the header TapeWav.wav writes; bytes past the tape's end are the
		// silence the line gives after the tape, so only the tape's length is compared.
		assertArrayEquals(Arrays.copyOfRange(played, 44, played.length), Arrays.copyOfRange(got, 44, played.length));
		// With one byte per frame, a frame length equal to the data size shows that the header was
		// finished with the real size.
		assertEquals(got.length - 44, AudioSystem.getAudioFileFormat(rec).getFrameLength());
	}

	/** Starts recording, which the button shows as STOP, and stops it after the tape. */
	private static void record(JButton b) throws Exception {
		click(b);
		waitFor("STOP", text(b, "STOP"));
		Thread.sleep(TAPE_MILLIS);
		click(b);
	}

	@Test
	public void recordWithButton() throws Exception {
		cmt8001GUI gui = Gui.open(dir, dir.getPath(), "RecorderGUI\t0");
		click(menu(gui, "REC..."));
		File rec = new File(dir, "rec.wav");
		Gui.choose(rec);
		JButton b = button(gui);
		waitFor("REC", text(b, "REC"));
		assertEquals(Color.red, b.getForeground());
		assertEquals("cmt8001 [rec.wav]", gui.getTitle());
		record(b);
		waitFor("Convert", text(b, "Convert"));
		assertRecorded(rec);
		GuiTest.convertAndWait(gui);
		// The conversion must give back both blocks' bytes in order, 16 + 8 = 24 of them.
		assertArrayEquals(TapeWav.bytes(), Files.readAllBytes(new File(dir, "rec.cmt").toPath()));
	}

	@Test
	public void recordWithDialog() throws Exception {
		final cmt8001GUI gui = Gui.open(dir, dir.getPath(), "RecorderGUI\t1");
		assertEquals("cmt8001 [-- No File --]", gui.getTitle());
		click(menu(gui, "REC..."));
		final File rec = new File(dir, "rec.wav");
		Gui.choose(rec);
		JDialog d = Gui.dialog("Recorder");
		JButton b = button(d);
		assertEquals("START", b.getText());
		record(b);
		waitFor("the window's file", title(gui, "cmt8001 [rec.wav]"));
		assertFalse(d.isShowing());
		assertEquals(rec, gui.getCurrentFile());
		assertTrue(button(gui).isEnabled());
		// The file may not be finished when the title changes, so this polls until the header's
		// frame length matches the file size less the 44-byte header.
		waitFor("a complete file", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AudioSystem.getAudioFileFormat(rec).getFrameLength() == rec.length() - 44;
			}
		});
		assertRecorded(rec);

		// The close box before START cancels: no recording, and the previous file comes back.
		click(menu(gui, "REC..."));
		File canceled = new File(dir, "canceled.wav");
		Gui.choose(canceled);
		final JDialog again = Gui.dialog("Recorder");
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		waitFor("the dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				return !again.isShowing();
			}
		});
		waitFor("the previous file", title(gui, "cmt8001 [rec.wav]"));
		assertEquals(rec, gui.getCurrentFile());
		assertFalse(canceled.exists());
	}
}
