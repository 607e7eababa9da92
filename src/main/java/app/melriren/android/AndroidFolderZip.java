/*
 * Packs a folder into a zip archive without compression, placed beside the folder, walking the
 * tree top-down and writing one entry per directory and file. A walked item is rejected if it is a
 * link, resolves outside the folder, or is neither a regular file nor a directory. Both the entry
 * count and the total bytes are capped. The archive file is deleted if anything fails.
 */
package app.melriren.android;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.Conditions;
import unnamed.Equality;
import unnamed.FileExtensions;
import unnamed.FileWalk;
import unnamed.FileWalkIterator;
import unnamed.WalkDirection;

public final class AndroidFolderZip {
	public static File zipFolder(File folder) throws IOException, IllegalAccessException, InvocationTargetException {
		if (!folder.isDirectory() || Files.isSymbolicLink(folder.toPath())) {
			Conditions.failRequirement("Failed requirement.");
			return null;
		}
		File root = folder.getCanonicalFile();
		File target = new File(root.getParentFile(), root.getName() + ".zip");
		// createNewFile fails when the name is already taken, so an existing archive is never
		// overwritten.
		if (!target.createNewFile()) {
			Conditions.failCheck("Archivio già presente");
			return null;
		}
		try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target), 1 << 18))) {
			zip.setLevel(Deflater.NO_COMPRESSION);
			int count = 0;
			long size = 0;
			FileWalkIterator entries = new FileWalkIterator(new FileWalk(root, WalkDirection.TOP_DOWN));
			while (entries.hasNext()) {
				File item = entries.next();
				// The count includes the root folder itself, so the 50,002nd walked item fails.
				if (++count > 50001) throw new IllegalStateException("Troppi elementi nella cartella");
				if (Files.isSymbolicLink(item.toPath())) throw new IllegalArgumentException("Link non consentito");
				File canonical = item.getCanonicalFile();
				if (!Equality.areEqual(canonical, root) && !canonical.toPath().startsWith(root.toPath()))
					throw new IllegalArgumentException("Percorso non valido");
				if (!item.isFile() && !item.isDirectory()) throw new IllegalArgumentException("Elemento non regolare");
				File relativeFile = FileExtensions.relativeTo(item, root);
				String relative;
				if (File.separatorChar != '/') {
					String path = relativeFile.getPath();
					relative = path.replace(File.separatorChar, '/');
				} else {
					relative = relativeFile.getPath();
				}
				// Entries are prefixed with the folder name; directories end with a slash
				String entryName = root.getName() + (relative.length() == 0 ? "" : "/" + relative) + (item.isDirectory() ? "/" : "");
				zip.putNextEntry(new ZipEntry(entryName));
				if (item.isFile()) {
					long length = item.length();
					// Checked against the remaining budget so that adding length to size cannot
					// overflow; file lengths may total at most 50,000,000,000 bytes.
					if (length > 50000000000L - size) throw new IllegalStateException("Cartella oltre 50 GB");
					try (FileInputStream input = new FileInputStream(item)) {
						// copyStream also fails if the file changes size while it is being stored.
						AndroidDocumentExport.Companion.copyStream(input, zip, length);
					}
					size += length;
				}
				zip.closeEntry();
			}
			return target;
		} catch (Exception e) {
			target.delete();
			throw e;
		}
	}
}
