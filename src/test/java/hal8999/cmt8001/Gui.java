package hal8999.cmt8001;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the real window as a user does: menus, buttons, choosers and dialogs found among the
 * open windows.
 */
final class Gui {

	/** The window as main creates it, from a .cfg written with the given lines. */
	static cmt8001GUI open(final File dir, final String file, String... cfgLines) throws Exception {
		final File cfg = new File(dir, "test.cfg");
		FileOutputStream out = new FileOutputStream(cfg);
		for (String line : cfgLines) {
			out.write((line + "\n").getBytes("UTF-8"));
		}
		out.close();
		return onEdt(new Callable<cmt8001GUI>() {
			public cmt8001GUI call() {
				cmt8001GUI gui = new cmt8001GUI(new cmt8001cfg(cfg, file));
				gui.setVisible(true);
				return gui;
			}
		});
	}

	static <T> T onEdt(final Callable<T> c) throws Exception {
		final AtomicReference<T> r = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return r.get();
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not block. */
	static void click(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(c)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(2);
		}
	}

	static JMenuItem menu(cmt8001GUI gui, String text) {
		return find(gui.getJMenuBar(), JMenuItem.class, text);
	}

	static JButton button(Container c) {
		return find(c, JButton.class, null);
	}

	/** The first component of that class (and text, unless null) in c, menus' items included. */
	static <T extends Component> T find(Component c, Class<T> cls, String text) {
		if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return cls.cast(c);
		}
		Component[] children = (c instanceof javax.swing.JMenu) ? ((javax.swing.JMenu) c).getMenuComponents()
				: (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = find(child, cls, text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The showing dialog with that title, or holding a file chooser when title is null. */
	static JDialog dialog(final String title) throws Exception {
		final AtomicReference<JDialog> d = new AtomicReference<JDialog>();
		waitFor("dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && ((title == null)
							? find(w, JFileChooser.class, null) != null : title.equals(((JDialog) w).getTitle()))) {
						d.set((JDialog) w);
					}
				}
				return d.get() != null;
			}
		});
		return d.get();
	}

	/** Answers the open file chooser with f. */
	static void choose(final File f) throws Exception {
		final JFileChooser fc = find(dialog(null), JFileChooser.class, null);
		onEdt(new Callable<Void>() {
			public Void call() {
				fc.setSelectedFile(f);
				fc.approveSelection();
				return null;
			}
		});
	}

	static void close(final Window w) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				w.dispose();
				return null;
			}
		});
	}

	static File tape(File dir, String name) throws IOException {
		return TapeWav.write(new File(dir, name));
	}

	private Gui() {
	}
}
