/*
 * Stand-in for a Kotlin standard library piece: a walk over a whole file tree, root included;
 * TOP_DOWN lists parents before their children, BOTTOM_UP children before their parents.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileWalk {
  final List<File> files;

  public FileWalk(File root, WalkDirection direction) {
    try (Stream<Path> paths = Files.walk(root.toPath())) {
      files = paths.map(Path::toFile).collect(Collectors.toList());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    if (direction == WalkDirection.BOTTOM_UP) {
      // A reversed pre-order puts every item after all of its descendants.
      Collections.reverse(files);
    }
  }
}
