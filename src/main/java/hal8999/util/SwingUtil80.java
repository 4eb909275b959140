/*
 * Wraps the Swing calls that an application uses for dialogs, menus, button groups, cursors, look
 * and feel and file choosers. Menu items and grouped buttons are told apart by action-command
 * strings: getInt reads the number after "=" and getID the one after ":". setSelected and
 * getSelection go through getInt to map buttons to integer values. The chooser methods set up a
 * single-selection JFileChooser from a filter and a starting file, then check the result, giving
 * null on cancel or a directory.
 */
package hal8999.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public final class SwingUtil80
{
  public static void showAboutDialog(JFrame parent, String description, String copyright, String title)
  {
    SwingUtil80.showMessageDialog(parent, title + "\n" + description + "\n" + copyright, title);
  }

  /**
   * parent must be non-null, since its icon image is read for the dialog icon.
   */
  public static void showMessageDialog(JFrame parent, String message, String title)
  {
    JOptionPane.showMessageDialog(
      parent, message, title, JOptionPane.PLAIN_MESSAGE,
      new ImageIcon(parent.getIconImage()));
  }

  /**
   * A null color keeps the default foreground; the listener tells items apart by action_command.
   */
  public static JMenuItem addJMenuItem(ActionListener listener, JMenu menu, String label, String action_command, Color foreground_color)
  {
    JMenuItem item = new JMenuItem(label);
    if (foreground_color != null)
      item.setForeground(foreground_color);
    item.setActionCommand(action_command);
    item.addActionListener(listener);
    menu.add(item);
    return item;
  }

  /**
   * Works like addJMenuItem, but adds a check box that starts in the is_selected state.
   */
  public static JCheckBoxMenuItem addJCheckBox(ActionListener listener, JMenu menu, String label, String action_command, boolean is_selected, Color foreground_color)
  {
    JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, is_selected);
    if (foreground_color != null)
      item.setForeground(foreground_color);
    item.setActionCommand(action_command);
    item.addActionListener(listener);
    menu.add(item);
    return item;
  }

  /**
   * Compares only the numbers after "=", so select_id "rate=2" selects an enabled button with
   * command "speed=2" and returns 2. Disabled buttons are skipped, and -1 means no match; a
   * select_id with no number also yields -1 and so matches an enabled button whose command lacks
   * one.
   */
  public static int setSelected(ButtonGroup button_group, String select_id)
  {
    int select_value = SwingUtil80.getInt(select_id);
    for(Enumeration enumeration=button_group.getElements(); enumeration.hasMoreElements(); )
    {
      AbstractButton button = (AbstractButton)enumeration.nextElement();
      if (! button.isEnabled())
        continue;

      int command_value = SwingUtil80.getInt(button.getActionCommand());
      if (command_value == select_value)
      {
        button.setSelected(true);
        return command_value;
      }
    }
    return -1; //Not found
  }

  /**
   * Only the first button whose command matches exactly is changed.
   */
  public static void setEnabled(ButtonGroup button_group, String command, boolean enabled)
  {
    for(Enumeration enumeration=button_group.getElements(); enumeration.hasMoreElements(); )
    {
      AbstractButton button = (AbstractButton)enumeration.nextElement();
      if (command.equals(button.getActionCommand()))
      {
        button.setEnabled(enabled);
        return;
      }
    }
  }

  /**
   * ButtonGroup.getSelection returns null when no button is selected, so the group needs a
   * selection before this call, and likewise before getSelection below.
   */
  public static boolean isSelected(ButtonGroup button_group, String command)
  {
    return command.equals(button_group.getSelection().getActionCommand());
  }

  /**
   * Returns the selected button's command number, or -1 when it has none.
   */
  public static int getSelection(ButtonGroup button_group)
  {
    return SwingUtil80.getInt(button_group.getSelection().getActionCommand());
  }

  /**
   * Parses the digits between the first ":" and the next "=" after it; e.g. "load:12=3" gives 12,
   * while "load", "load:" and "load:=3" give 0. Non-numeric text throws NumberFormatException.
   */
  public static int getID(String command)
  {
    int ix = command.indexOf(":");

    //No ID present
    if (ix == -1)
      return 0;

    //FIXME This breaks when their is more then one ID appearing in command
    int ix2 = command.indexOf("=", ix + 1);
    String value = command.substring(ix + 1, (ix2 == -1) ? command.length() : ix2);
    if (value.length() == 0)
      return 0;
    return Integer.parseInt(value);
  }

  /**
   * Parses everything after the first "="; e.g. "rate=3" and "load:12=3" both give 3, while "rate"
   * and "rate=" give -1. Other trailing text throws NumberFormatException.
   */
  public static int getInt(String command)
  {
    int ix = command.indexOf("=");
    if (ix < 0)
      return -1;

    //Make sure something is between the "=" and end of string
    if (command.length() - ix == 1)
      return -1;

    return Integer.parseInt(command.substring(ix + 1));
  }

  public static Cursor createCustomCursor(Component component, String file_name, Point hot_spot, String name)
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // The image is a resource looked up relative to the component's class.
    Image image = toolkit.getImage(component.getClass().getResource(file_name));

    // Toolkit images load lazily, so the tracker blocks until loading finishes before the cursor
    // is built; an interrupt only ends the wait early.
    MediaTracker media_tracker = new MediaTracker(component);
    media_tracker.addImage(image, 0);
    try
      { media_tracker.waitForID(0); }
    catch (InterruptedException e)
      { /* Ignore */ }
    return toolkit.createCustomCursor(image, hot_spot, name);
  }

  /**
   * A null name changes nothing, and "System" stands for the platform's own class;
   * updateComponentTreeUI restyles the components already under component.
   */
  public static void setLookAndFeel(Component component, String look_and_feel)
  {
    if (look_and_feel == null)
      return;

    try
    {
      if (look_and_feel.equals("System"))
        look_and_feel = UIManager.getSystemLookAndFeelClassName();

      UIManager.setLookAndFeel(look_and_feel);
      SwingUtilities.updateComponentTreeUI(component);
    }
    catch (Exception e)
    {
      // Any failure is reported on standard output, followed by the installed look-and-feel list.
      System.out.println(Utilities80.getWarnMessage("LookAndFeel", e));
      UIManager.LookAndFeelInfo[] look_and_feels = UIManager.getInstalledLookAndFeels();
      for(int ix=0; ix < look_and_feels.length; ix++)
        System.out.println(look_and_feels[ix].toString());
    }
  }

  public static final FileFilter createFileFilter(String description, String extension)
  {
    return new FileFilter80(description, extension);
  }

  public static final FileFilter createFileFilter(String description, String[] extensions)
  {
    return new FileFilter88(description, extensions);
  }

  public static final java.io.File chooseOpenFile(Component parent, String title, java.io.File file)
  {
    return SwingUtil80.chooseOpenFile(parent, title, null, true, file);
  }

  public static final java.io.File chooseOpenFile(Component parent, String title, FileFilter filter, java.io.File file)
  {
    return SwingUtil80.chooseOpenFile(parent, title, filter, true, file);
  }

  /**
   * The filter is preselected, and accept_all_file_filter matters only when a filter is given.
   * file must be non-null: a directory becomes the start folder, and otherwise the file is
   * preselected.
   */
  public static final java.io.File chooseOpenFile(Component parent, String title, FileFilter filter, boolean accept_all_file_filter, java.io.File file)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(title);
    chooser.setMultiSelectionEnabled(false);
    if (filter != null)
    {
      chooser.addChoosableFileFilter(filter);
      chooser.setAcceptAllFileFilterUsed(accept_all_file_filter);
      chooser.setFileFilter(filter);
    }
    else
      chooser.setAcceptAllFileFilterUsed(true);

    if (file.isDirectory())
      chooser.setCurrentDirectory(file);
    else
      chooser.setSelectedFile(file);

    java.io.File open_file = null;
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
      open_file = chooser.getSelectedFile();

    // A file the filter rejects is still returned if it exists and all files were allowed; e.g. a
    // rejected "notes.txt" passes only when it is on disk.
    if (open_file != null)
    {
      if (open_file.isDirectory())
        open_file = null;
      else if (filter != null
        && ! filter.accept(open_file)
        && ! (open_file.exists() && accept_all_file_filter))
        open_file = null;
    }

    return open_file;
  }

  /**
   * With no filter, no extension is ever appended, so the null extension is never read.
   */
  public static final java.io.File chooseSaveFile(Component parent, String title, java.io.File file)
  {
    return SwingUtil80.chooseSaveFile(parent, title, null, true, file, (String)null);
  }

  public static final java.io.File chooseSaveFile(Component parent, String title, FileFilter filter, java.io.File file, String extension)
  {
    return SwingUtil80.chooseSaveFile(parent, title, filter, true, file, extension);
  }

  /**
   * Only extensions[0] is used, and an empty array throws ArrayIndexOutOfBoundsException.
   */
  public static final java.io.File chooseSaveFile(Component parent, String title, FileFilter filter, java.io.File file, String[] extensions)
  {
    return SwingUtil80.chooseSaveFile(parent, title, filter, true, file, extensions[0]);
  }

  public static final java.io.File chooseSaveFile(Component parent, String title, FileFilter filter, boolean accept_all_file_filter, java.io.File file, String[] extensions)
  {
    return SwingUtil80.chooseSaveFile(parent, title, filter, accept_all_file_filter, file, extensions[0]);
  }

  /**
   * Sets up the chooser the same way as chooseOpenFile, but shows a save dialog.
   */
  public static final java.io.File chooseSaveFile(Component parent, String title, FileFilter filter, boolean accept_all_file_filter, java.io.File file, String extension)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(title);
    chooser.setMultiSelectionEnabled(false);
    if (filter != null)
    {
      chooser.addChoosableFileFilter(filter);
      chooser.setAcceptAllFileFilterUsed(accept_all_file_filter);
      chooser.setFileFilter(filter);
    }
    else
      chooser.setAcceptAllFileFilterUsed(true);

    if (file.isDirectory())
      chooser.setCurrentDirectory(file);
    else
      chooser.setSelectedFile(file);

    java.io.File save_file = null;
    if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
      save_file = chooser.getSelectedFile();

    // A name the filter refuses gets extension appended as-is in the same folder rather than null,
    // so extension needs its own dot; e.g. "song" with ".wav" becomes "song.wav" unless "song"
    // exists and all files were allowed.
    if (save_file != null)
    {
      if (save_file.isDirectory())
        save_file = null;
      else if (filter != null
        && ! filter.accept(save_file)
        && ! (save_file.exists() && accept_all_file_filter))
        save_file = new java.io.File(save_file.getParent(), save_file.getName() + extension);
    }

    return save_file;
  }

  private SwingUtil80() { }
}
