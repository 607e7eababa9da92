/*
 * Checks that a path names a real file one folder below the app's cache export area, builds a
 * create-document intent for it, and copies it into the document the user picked. Callers build
 * the intent, launch the picker, then pass the returned URI to copyToDocument, which checks the
 * path again at copy time. copyStream is shared with the folder zipper and rejects any source
 * whose byte count differs from the size measured beforehand.
 */
package app.melriren.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Objects;

import unnamed.Conditions;
import unnamed.Equality;
import unnamed.FileExtensions;

public final class AndroidDocumentExport {
	public final Context context;

	public AndroidDocumentExport(Context context) {
		this.context = context;
	}

	public Intent createDocumentIntent(String filePath) throws IOException {
		Objects.requireNonNull(filePath);
		File source = resolveExportFile(filePath);

		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The MIME type is looked up from the lower-cased extension, so "IMG.JPG" and "img.jpg"
		// map alike; an unknown extension falls back to a generic binary type.
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExtensions.extension(source).toLowerCase(Locale.ROOT));
		intent.setType(mime == null ? "application/octet-stream" : mime);
		intent.putExtra(Intent.EXTRA_TITLE, source.getName());
		return intent;
	}

	public void copyToDocument(Uri target, String filePath) throws IOException, IllegalAccessException, InvocationTargetException {
		Objects.requireNonNull(filePath);
		// Only content-scheme document URIs, such as the one the create-document picker returns,
		// are accepted as destinations.
		if (!Equality.areEqual(target.getScheme(), "content") || !DocumentsContract.isDocumentUri(context, target)) {
			Conditions.failRequirement("Destinazione non valida");
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// The picker has already created the destination, so any failure here, including a
		// rejected source path, tries to delete it.
		try {
			File source = resolveExportFile(filePath);
			OutputStream output = resolver.openOutputStream(target, "w");
			if (output == null) throw new IllegalStateException("Impossibile scrivere nella destinazione");
			try (OutputStream out = output;
			     FileInputStream input = new FileInputStream(source)) {
				Companion.copyStream(input, out, source.length());
			}
		} catch (Exception e) {
			// Remove the partial document; warn the user if that is not possible
			boolean deleted;
			try {
				// A delete that throws or returns false counts as not deleted, and the original
				// error becomes the cause.
				deleted = DocumentsContract.deleteDocument(resolver, target);
			} catch (Throwable deleteError) {
				deleted = false;
			}
			if (!deleted)
				throw new IllegalStateException("Salvataggio non riuscito. Potrebbe rimanere una copia incompleta nella destinazione. La copia in Sendami è intatta.", e);
			throw e;
		}
	}

	public File resolveExportFile(String filePath) throws IOException {
		Objects.requireNonNull(filePath);
		File exportsDir = new File(context.getCacheDir(), "sharami-exports").getCanonicalFile();
		File source = new File(filePath);
		File canonical = source.getCanonicalFile();
		if (Files.isSymbolicLink(source.toPath()) || Files.isSymbolicLink(source.getParentFile().toPath())
		  || !canonical.isFile()) {
			Conditions.failRequirement("File temporaneo non valido");
			return null;
		}
		// Only files exactly one folder below the exports directory are accepted
		File parent = canonical.getParentFile();
		// With exports at cache/sharami-exports, a path like cache/sharami-exports/abc/photo.jpg
		// passes, while a file directly in the exports folder or two levels down does not.
		if (!Equality.areEqual(parent != null ? parent.getParentFile() : null, exportsDir)) {
			Conditions.failRequirement("File temporaneo non valido");
			return null;
		}
		return canonical;
	}

	public static final class Companion {
		public static void copyStream(FileInputStream input, OutputStream output, long expectedBytes) throws IOException {
			if (expectedBytes < 0) {
				Conditions.failRequirement("Failed requirement.");
				return;
			}
			byte[] buffer = new byte[1 << 18];
			long copied = 0;
			while (true) {
				int read = input.read(buffer);
				if (read < 0) break;
				if (read == 0) continue;
				// The source must not grow past the size measured before copying
				if (read > expectedBytes - copied) {
					Conditions.failCheck("File temporaneo cambiato");
					return;
				}
				output.write(buffer, 0, read);
				copied += read;
			}
			// A source that shrank reaches end of file early, so it is caught here rather than in
			// the loop.
			if (copied != expectedBytes) {
				Conditions.failCheck("Copia incompleta");
				return;
			}
			output.flush();
		}
	}
}
