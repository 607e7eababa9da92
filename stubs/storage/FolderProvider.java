/*
 * Stand-in for other apps' file providers and the system's document storage: serves the files of
 * one folder, a URI's last segment being the path below it (DocumentsContract.buildDocumentUri
 * makes such URIs). It answers a name and size query, the type, opening for read and write, and
 * the documents "delete" call.
 */
package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.FileExtensions;

public class FolderProvider extends ContentProvider {
  public File root = new File("/");

  protected File file(Uri uri) {
    return new File(root, uri.getLastPathSegment());
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    File file = file(uri);
    MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    if (file.isFile()) {
      cursor.addRow(new Object[]{file.getName(), file.length()});
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExtensions.extension(file(uri)));
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    if ("android:deleteDocument".equals(method)) {
      File file = file(extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class));
      if (!file.delete()) {
        throw new IllegalStateException("Cannot delete " + file);
      }
    }
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
