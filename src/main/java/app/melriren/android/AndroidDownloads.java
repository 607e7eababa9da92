/*
 * Publishes a file or folder from a fixed cache subfolder into the shared Downloads collection
 * through MediaStore. The path is checked the same way as for document export. A folder is first
 * turned into a zip archive beside it. The bytes then go into a pending MediaStore entry, which
 * becomes visible only after the copy and the length check succeed. On any failure the created
 * entry is removed.
 */
package app.melriren.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Objects;

import unnamed.Equality;
import unnamed.FileExtensions;

public final class AndroidDownloads {
	public final Context context;

	public AndroidDownloads(Context context) {
		this.context = context;
	}

	public Uri saveToDownloads(String filePath) throws IOException, IllegalAccessException, InvocationTargetException {
		Objects.requireNonNull(filePath);
		ContentResolver resolver = context.getContentResolver();
		// Set only once the entry has been inserted, so the catch block knows whether there is
		// anything to delete.
		Uri uri = null;
		try {
			File cacheRoot = new File(context.getCacheDir(), "melriren-downloads").getCanonicalFile();
			File source = new File(filePath);
			File canonical = source.getCanonicalFile();
			if (Files.isSymbolicLink(source.toPath()) || Files.isSymbolicLink(source.getParentFile().toPath())
			  || !(canonical.isFile() || canonical.isDirectory()))
				throw new IllegalArgumentException("File temporaneo non valido");
			File parent = canonical.getParentFile();
			// Only items exactly one folder below the cache root are accepted, for example
			// cache/melriren-downloads/x/report.pdf.
			if (!Equality.areEqual(parent != null ? parent.getParentFile() : null, cacheRoot))
				throw new IllegalArgumentException("File temporaneo non valido");
			// From here on, a directory is replaced by the zip archive written next to it, and
			// that archive supplies the name and MIME type.
			if (canonical.isDirectory()) canonical = AndroidFolderZip.zipFolder(canonical);
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExtensions.extension(canonical).toLowerCase(Locale.ROOT));
			if (mime == null) mime = "application/octet-stream";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Downloads.DISPLAY_NAME, canonical.getName());
			values.put(MediaStore.Downloads.MIME_TYPE, mime);
			values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Sendami");
			// The entry stays pending while bytes are written and is published by setting this
			// flag back to 0 below.
			values.put(MediaStore.Downloads.IS_PENDING, 1);
			Uri target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
			if (target == null) throw new IllegalStateException("Impossibile creare il file in Download");
			uri = target;
			OutputStream output = resolver.openOutputStream(target, "w");
			if (output == null) throw new IllegalStateException("Impossibile scrivere il file");
			long total = 0;
			try (OutputStream out = output;
			     FileInputStream input = new FileInputStream(canonical)) {
				byte[] buffer = new byte[1 << 18];
				while (true) {
					int read = input.read(buffer);
					if (read < 0) break;
					out.write(buffer, 0, read);
					total += read;
				}
			}
			// Compares the bytes read with the file's current length, so a file that changed size
			// during the copy is rejected.
			if (total != canonical.length()) throw new IllegalStateException("Copia incompleta");
			values = new ContentValues();
			values.put(MediaStore.Downloads.IS_PENDING, 0);
			// The update must touch exactly one row; anything else counts as a failed save.
			if (resolver.update(target, values, null, null) != 1)
				throw new IllegalStateException("Impossibile completare il salvataggio");
			return target;
		} catch (Exception e) {
			// Best-effort removal of the incomplete download entry
			if (uri != null) {
				try {
					resolver.delete(uri, null, null);
				} catch (Throwable ignored) {
				}
			}
			throw e;
		}
	}
}
