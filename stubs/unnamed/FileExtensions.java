/* Stand-in for Kotlin standard library file functions: extension and relative path. */
package unnamed;

import java.io.File;

public final class FileExtensions {
  public static String extension(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  public static File relativeTo(File file, File base) {
    return new File(base.toPath().relativize(file.toPath()).toString());
  }
}
