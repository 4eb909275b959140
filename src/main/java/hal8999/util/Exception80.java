package hal8999.util;

import java.io.File;

/**
 * The message is "where : what" (for a cause, its toString()), then the detail and the file's
 * path, each on a line of its own.
 */
public final class Exception80 extends Exception
{
  public Exception80(String where, Throwable cause)
  {
    super(where + " : " + cause, cause);
  }

  public Exception80(String where, String what)
  {
    super(where + " : " + what);
  }

  public Exception80(String where, String what, String detail)
  {
    super(where + " : " + what + "\n" + detail);
  }

  public Exception80(String where, String what, File file)
  {
    super(where + " : " + what + "\n" + file.getPath());
  }

  public Exception80(String where, Throwable cause, File file)
  {
    super(where + " : " + cause + "\n" + file.getPath(), cause);
  }

  public Exception80(String where, Throwable cause, String detail)
  {
    super(where + " : " + cause + "\n" + detail, cause);
  }

  public Exception80(Exception80 e, File file)
  {
    // e's message is kept and the path is added.
    super(e.getMessage() + "\n" + file.getPath(), e);
  }
}
