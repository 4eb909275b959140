/*
 * A Swing file-chooser filter: folders always pass so the user can browse, and files pass when
 * their name ends with any given suffix.
 */
package hal8999.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders, and files whose lower-cased name ends with one of the suffixes.
 */
public class FileFilter88 extends FileFilter
{
  private String description;
  private String[] suffixes;

  public FileFilter88(String description, String[] suffixes)
  {
    this.description = description;
    this.suffixes = suffixes;
  }

  public boolean accept(File file)
  {
    if (file.isDirectory())
      return true;

    // Only the name is lower-cased, so suffixes must be lower case: ".wav" accepts "T.WAV", but
    // ".WAV" matches no file.
    String name = file.getName().toLowerCase();
    for(int ix=0; ix < suffixes.length; ix++)
      if (name.endsWith(suffixes[ix]))
        return true;
    return false;
  }

  public String getDescription()
  {
    return description;
  }
}
