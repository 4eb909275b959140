/*
 * Stateless static helpers: console messages, exiting on a fatal error, suffix swapping, BOM-based
 * charset detection, path resolution, option-value checks and zero-padded hex.
 */
package hal8999.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class Utilities80
{
  public static void showJavaVersion()
  {
    System.out.println("Java " + System.getProperty("java.version")
      + " (" + System.getProperty("java.vendor") + ")");
  }

  public static void abend(Throwable t)
  {
    t.printStackTrace();
    System.exit(1);
  }

  public static String changeSuffix(String path, String suffix)
  {
    // Only a dot in the file name counts, so "d.x/t" gives "d.x/t" + suffix.
    int name = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1;
    int dot = path.lastIndexOf('.');
    // A dot of -1 (none) or one inside a folder name falls below name, so the suffix is appended;
    // "t.wav" gives "t" + suffix, and so does "t".
    if (dot < name)
      return path + suffix;
    return path.substring(0, dot) + suffix;
  }

  public static String blockquote(String text, String prefix)
  {
    return prefix + text.replace("\n", "\n" + prefix);
  }

  public static String getEncoding(File file) throws IOException
  {
    InputStream input = new FileInputStream(file);
    // Reads at most three bytes; on a shorter file read() leaves -1 in the rest, which matches no
    // BOM, so the default charset is returned.
    int[] bom = new int[3];
    try
    {
      for(int ix=0; ix < bom.length; ix++)
        bom[ix] = input.read();
    }
    finally
    {
      input.close();
    }

    if (bom[0] == 0xEF && bom[1] == 0xBB && bom[2] == 0xBF)
      return "UTF-8";
    if (bom[0] == 0xFE && bom[1] == 0xFF)
      return "UTF-16BE";
    if (bom[0] == 0xFF && bom[1] == 0xFE)
      return "UTF-16LE";
    return Charset.defaultCharset().name();
  }

  public static File getCanonicalFile(String base, String path) throws IOException
  {
    File file = new File(path);
    // A relative path is resolved against base before it is made canonical.
    if (! file.isAbsolute())
      file = new File(base, path);
    return file.getCanonicalFile();
  }

  public static int getInt(String token, int def, int[] list, boolean warn)
  {
    // list[0] holds the current value, so only list[1..] are choices.
    int value = Integer.parseInt(token.substring(token.indexOf("=") + 1));
    // Example: token "-lpf=5" with list {1, 0, 1, 2} finds no 5 among the choices, so def is
    // returned, with a warning if asked; a non-numeric value throws NumberFormatException.
    for(int ix=1; ix < list.length; ix++)
      if (list[ix] == value)
        return value;

    if (warn)
      System.out.println("[WARNING] " + token + " : set to " + def);
    return def;
  }

  public static String getErrMessage(Exception e)
  {
    return "[ERROR] " + e;
  }

  public static String getWarnMessage(String where, Exception e)
  {
    return "[WARNING] " + where + " : " + e;
  }

  public static String toHex(int value, int bytes)
  {
    String hex = Integer.toHexString(value).toUpperCase();
    // Pads to bytes*2 digits but never cuts: toHex(0x3A, 1) gives "3A", toHex(0x1FF, 1) gives
    // "1FF".
    while (hex.length() < bytes * 2)
      hex = "0" + hex;
    return hex;
  }

  private Utilities80() { }
}
