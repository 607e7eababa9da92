/* Stand-in for a Kotlin standard library piece: the iterator of a file tree walk. */
package unnamed;

import java.io.File;
import java.util.Iterator;

public final class FileWalkIterator {
  private final Iterator<File> files;

  public FileWalkIterator(FileWalk walk) {
    files = walk.files.iterator();
  }

  public boolean hasNext() {
    return files.hasNext();
  }

  public File next() {
    return files.next();
  }
}
