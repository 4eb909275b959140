/*
 * Exercises the real cmt8001GUI through Gui's helpers: each test writes a generated t.wav into a
 * fresh folder, opens a window from a .cfg and a start file, drives its boxes, buttons, menus,
 * chooser and drop target, and checks the getters, titles and output files. Windows and the look
 * and feel are reset after each test, since both are global to the JVM.
 */
package hal8999.cmt8001;

import static hal8999.cmt8001.Gui.button;
import static hal8999.cmt8001.Gui.click;
import static hal8999.cmt8001.Gui.find;
import static hal8999.cmt8001.Gui.menu;
import static hal8999.cmt8001.Gui.onEdt;
import static hal8999.cmt8001.Gui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs, through the real cmt8001GUI (under Xvfb where there is no display).
 */
public class GuiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File wav;

	@Before
	public void tape() throws Exception {
		// File.equals compares paths, so the folder is made canonical before it is compared with
		// getCurrentFile().
		dir = tmp.getRoot().getCanonicalFile();
		wav = Gui.tape(dir, "t.wav");
	}

	@After
	public void closeAll() throws Exception {
		// Disposes every window, including those opened earlier in the same test.
		for (Window w : Window.getWindows()) {
			Gui.close(w);
		}
		// settingsFromCfg installs Nimbus, and UIManager is shared with later tests.
		UIManager.setLookAndFeel(new MetalLookAndFeel());
	}

	private static boolean enabled(cmt8001GUI gui, String check) {
		// Check boxes are labelled " : " plus their name; a missing one ends in
		// NullPointerException.
		return find(gui, JCheckBox.class, " : " + check).isEnabled();
	}

	@Test
	public void startStates() throws Exception {
		cmt8001GUI gui = Gui.open(dir, wav.getPath());
		assertEquals("cmt8001 [t.wav]", gui.getTitle());
		assertTrue(enabled(gui, "Low Pass Filter") && enabled(gui, "BLANK Level"));
		assertTrue(find(gui, JRadioButton.class, "600 baud").isSelected());
		assertTrue(find(gui, JCheckBox.class, "Parity Bit").isEnabled());
		assertTrue(find(gui, JTextField.class, null).isEnabled());
		assertTrue(button(gui).isEnabled() && "Convert".equals(button(gui).getText()));
		assertTrue(menu(gui, "Save 'mod.wav'").isEnabled());

		File fsk = tmp.newFile("t.fsk");
		gui = Gui.open(dir, fsk.getPath());
		assertEquals("cmt8001 [t.fsk]", gui.getTitle());
		// An FSK input has no wave to filter, so those options and the mod.wav save are off while
		// the baud choices stay on.
		assertFalse(enabled(gui, "Low Pass Filter") || enabled(gui, "Wave Phase"));
		assertFalse(menu(gui, "Save 'mod.wav'").isEnabled());
		assertTrue(button(gui).isEnabled() && find(gui, JRadioButton.class, "300 baud").isEnabled());

		// A folder is no input file: the title reads -- No File -- and conversion and the baud
		// choices are off.
		gui = Gui.open(dir, dir.getPath());
		assertEquals("cmt8001 [-- No File --]", gui.getTitle());
		assertFalse(button(gui).isEnabled());
		assertFalse(find(gui, JRadioButton.class, "300 baud").isEnabled());
	}

	@Test
	public void settingsFromCfg() throws Exception {
		// Each cfg line is a tab-separated key and values; an FSK row gives a code and,
		// optionally, the text its menu item shows.
		final cmt8001GUI gui = Gui.open(dir, wav.getPath(), "Wav2Wav\t-LPF=2\t-HPF", "Wav2Fsk\t-inv\t-low",
				"Fsk2Cmt\t-baud=1200\t-parity", "FSK\tCD:CE\tfirst 600", "FSK\tCC",
				"LookAndFeel\tjavax.swing.plaf.nimbus.NimbusLookAndFeel");
		// -LPF=2 sets the noise level to 2, and -HPF, -inv and -low turn on the three flags read
		// back below.
		assertEquals(2, gui.getNoizy());
		assertTrue(gui.getBase() && gui.getPhase() && gui.getLevel());
		assertTrue(find(gui, JRadioButton.class, "1200 baud").isSelected());
		// 1200 baud with parity gives DE, as in the code table checked in convert.
		assertEquals("DE", gui.getUSART());
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());

		// The custom field's right-click menu holds the FSK rows.
		final JTextField custom = find(gui, JTextField.class, null);
		onEdt(new Callable<Void>() {
			public Void call() {
				// A press with popupTrigger set and BUTTON3 opens the field's pop-up menu as a
				// right click would.
				custom.dispatchEvent(new MouseEvent(custom, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true,
						MouseEvent.BUTTON3));
				return null;
			}
		});
		assertTrue(find(gui.getLayeredPane(), JMenuItem.class, "CC") != null);
		// Clicking "first 600" puts its code CD:CE in the field; click runs later on the event
		// thread, so the result is polled.
		click(find(gui.getLayeredPane(), JMenuItem.class, "first 600"));
		waitFor("custom code", new Callable<Boolean>() {
			public Boolean call() {
				return "CD:CE".equals(gui.getUSART());
			}
		});

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to read the warning, and restored in finally even if opening
		// fails.
		System.setOut(new PrintStream(printed, true));
		cmt8001GUI other;
		try {
			// No start file and a -SRC folder: the window opens with that folder current and no
			// file.
			other = Gui.open(dir, null, "LookAndFeel\tno.such.LookAndFeel", "-SRC\t" + dir.getPath());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("[WARNING] LookAndFeel"));
		assertTrue(printed.toString(), printed.toString().contains(MetalLookAndFeel.class.getName()));
		assertEquals(dir, other.getCurrentFile());
		assertEquals("cmt8001 [-- No File --]", other.getTitle());
	}

	@Test
	public void openAndDrop() throws Exception {
		final cmt8001GUI gui = Gui.open(dir, dir.getPath());
		// The chooser is modal, so the menu is clicked later and Gui.choose waits for its dialog.
		click(menu(gui, "Open..."));
		Gui.choose(wav);
		waitFor("t.wav", title(gui, "cmt8001 [t.wav]"));
		assertTrue(button(gui).isEnabled());

		final File fsk = tmp.newFile("d.fsk");
		// The dropped list mixes a folder, a .txt, an .fsk and a .wav; the test expects d.fsk, the
		// first usable file, to win.
		final List<File> files = Arrays.asList(dir, tmp.newFile("notes.txt"), fsk, wav);
		// The DropTarget on a throwaway panel only supplies a context for the synthetic event.
		final DropTarget target = new DropTarget(new JPanel(), null);
		onEdt(new Callable<Void>() {
			public Void call() {
				// drop runs synchronously on the event thread, so the title can be checked as soon
				// as onEdt returns.
				gui.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
						DnDConstants.ACTION_COPY) {
					// No real drag is in progress, so the event hands out a Transferable carrying
					// the file list.
					@Override
					public Transferable getTransferable() {
						return new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.javaFileListFlavor};
							}

							public boolean isDataFlavorSupported(DataFlavor flavor) {
								return DataFlavor.javaFileListFlavor.equals(flavor);
							}

							public Object getTransferData(DataFlavor flavor) {
								return files;
							}
						};
					}
				});
				return null;
			}
		});
		assertEquals("cmt8001 [d.fsk]", gui.getTitle());
		assertEquals(fsk, gui.getCurrentFile());
		assertFalse(menu(gui, "Save 'mod.wav'").isEnabled());
	}

	@Test
	public void convert() throws Exception {
		final cmt8001GUI gui = Gui.open(dir, wav.getPath());
		int[] noizy = new int[3];
		for (int i = 0; i < 3; i++) {
			find(gui, JCheckBox.class, " : Low Pass Filter").doClick();
			noizy[i] = gui.getNoizy();
		}
		// Each click on the Low Pass Filter box steps the noise level, here 2, then 0, then 1.
		assertArrayEquals(new int[] {2, 0, 1}, noizy);
		for (String box : new String[] {"High Pass Filter", "Wave Phase", "BLANK Level"}) {
			find(gui, JCheckBox.class, " : " + box).doClick();
		}
		assertTrue(gui.getBase() && gui.getPhase() && gui.getLevel());
		for (String box : new String[] {"High Pass Filter", "Wave Phase", "BLANK Level"}) {
			find(gui, JCheckBox.class, " : " + box).doClick();
		}
		assertFalse(gui.getBase() || gui.getPhase() || gui.getLevel());

		String codes = "";
		for (String parity : new String[] {"", "P"}) {
			for (String baud : new String[] {"300 baud", "600 baud", "1200 baud"}) {
				find(gui, JRadioButton.class, baud).doClick();
				codes += gui.getUSART();
			}
			find(gui, JCheckBox.class, "Parity Bit").doClick();
		}
		// Without parity 300, 600 and 1200 baud give CC, CD, CE; with parity DC, DD, DE. The
		// parity box is clicked after each pass, so it ends off.
		assertEquals("CCCDCEDCDDDE", codes);

		JTextField custom = find(gui, JTextField.class, null);
		custom.setText("CD");
		// postActionEvent fires the field's action listeners, as Enter would, to apply the typed
		// code.
		custom.postActionEvent();
		assertEquals("CD", gui.getUSART());

		convertAndWait(gui);
		assertArrayEquals(TapeWav.bytes(), Files.readAllBytes(new File(dir, "t.cmt").toPath()));
		assertTrue(new String(Files.readAllBytes(new File(dir, "t.cas").toPath())).contains("BASIC \"HELLO \""));
		assertTrue(new File(dir, "t.log").length() > 0);

		File fsk = new File(dir, "t.fsk");
		// Renaming t.fsk makes the second window start from FSK and write f.cmt, leaving t.cmt in
		// place.
		Files.move(fsk.toPath(), new File(dir, "f.fsk").toPath());
		cmt8001GUI fromFsk = Gui.open(dir, new File(dir, "f.fsk").getPath());
		convertAndWait(fromFsk);
		assertArrayEquals(TapeWav.bytes(), Files.readAllBytes(new File(dir, "f.cmt").toPath()));
		assertTrue(new File(dir, "f.cas").length() > 0 && new File(dir, "f.log").length() > 0);
	}

	/** Convert: the button reads Wait... while it runs, and Convert after. */
	static void convertAndWait(cmt8001GUI gui) throws Exception {
		runAndWait(button(gui), button(gui));
	}

	/** Clicks start and waits until b has read Wait..., however briefly, and Convert again. */
	static void runAndWait(final JButton b, AbstractButton start) throws Exception {
		// Every text the button takes is recorded, so a Wait... too short for polling to see is
		// still caught.
		final List<Object> texts = new CopyOnWriteArrayList<Object>();
		b.addPropertyChangeListener("text", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				texts.add(e.getNewValue());
			}
		});
		click(start);
		waitFor("Wait... then Convert", new Callable<Boolean>() {
			public Boolean call() {
				// Done once some Convert follows the first Wait..., so the run has both started
				// and ended.
				return texts.indexOf("Wait...") >= 0 && texts.lastIndexOf("Convert") > texts.indexOf("Wait...");
			}
		});
	}

	@Test
	public void saveModWav() throws Exception {
		cmt8001GUI gui = Gui.open(dir, wav.getPath());
		// Saving mod.wav is started from the menu, but it is the Convert button that shows Wait...
		// while it runs.
		runAndWait(button(gui), menu(gui, "Save 'mod.wav'"));
		File mod = new File(dir, "t.mod.wav");
		assertEquals(wav.length(), mod.length());
		assertEquals(44100, javax.sound.sampled.AudioSystem.getAudioFileFormat(mod).getFormat().getSampleRate(), 0);
	}

	@Test
	public void about() throws Exception {
		cmt8001GUI gui = Gui.open(dir, null);
		click(menu(gui, "About..."));
		JDialog d = Gui.dialog(cmt8001.TITLE);
		String message = (String) find(d, JOptionPane.class, null).getMessage();
		assertTrue(message, message.startsWith(cmt8001.TITLE + "\n" + cmt8001.VERSION + "\nCopyright (c)1998-2011"));
		Gui.close(d);
	}

	static Callable<Boolean> title(final cmt8001GUI gui, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(gui.getTitle());
			}
		};
	}

	static Callable<Boolean> text(final JButton b, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(b.getText());
			}
		};
	}
}
