package hal8999.util;

/**
 * The one-suffix form of FileFilter88.
 */
public final class FileFilter80 extends FileFilter88
{
  public FileFilter80(String description, String suffix)
  {
    super(description, new String[] { suffix });
  }
}
