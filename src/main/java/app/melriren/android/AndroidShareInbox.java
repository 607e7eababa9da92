/*
 * Turns an incoming Android share into a staged folder of copied files plus a JSON manifest in
 * app-private storage. handleShare runs one fixed sequence: gather URIs from EXTRA_STREAM or else
 * ClipData, deduplicate them, accept only content URIs from other apps' providers, and read each
 * one's display name and size into a Source. It then validates names and sizes, caps the number of
 * queued shares, and stream-copies every file under free-space and size limits. The manifest is
 * synced and renamed into place last, so manifest.json appears only after every copy has finished;
 * any failure deletes the share folder.
 */
package app.melriren.android;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Failures;
import unnamed.FileWalk;
import unnamed.FileWalkIterator;
import unnamed.IntentExtras;
import unnamed.ShareStreamOpener;
import unnamed.TextChecks;
import unnamed.WalkDirection;

public final class AndroidShareInbox {
  /**
   * Cap on URIs per share, checked against the raw ClipData count before any items are read, and
   * again after deduplication.
   */
  private static final int MAX_FILES = 100;
  /**
   * Decimal 50 GB (50 × 10^9 bytes), matching the user message; applied both to the
   * provider-reported size and to the running byte count while copying.
   */
  private static final long MAX_FILE_SIZE = 50_000_000_000L;
  /**
   * Number of share subfolders that may wait in the inbox before new shares are refused.
   */
  private static final int MAX_PENDING_SHARES = 20;
  /**
   * 16 MiB of storage is always left free; a copy stops before free space would fall to this
   * reserve.
   */
  private static final long MIN_FREE_SPACE_BYTES = 16L * 1024 * 1024;
  /**
   * Matched only after lowercasing, so "Image/PNG" passes as "image/png", while "text/plain;
   * charset=utf-8" fails on the ';' and the space and normalizes to null.
   */
  private static final Pattern MIME_TYPE_PATTERN = Pattern.compile("[a-z0-9!#$&^_.+-]+/[a-z0-9!#$&^_.+-]+");
  /**
   * Anchored and case-insensitive, so "con", "COM1" and "nul.txt" are rejected while "CONSOLE" or
   * "COM0" pass.
   */
  private static final Pattern WINDOWS_RESERVED_NAME = Pattern.compile(
      "^(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  public final Context context;
  /**
   * One subfolder per share, named by a random hex id, each holding .bin copies and a manifest.
   */
  public final File inbox;

  public AndroidShareInbox(Context context) {
    this.context = context;
    this.inbox = new File(context.getFilesDir(), "sharami-share-inbox");
  }

  public final void handleShare(Intent intent) throws IOException, IllegalAccessException,
      InvocationTargetException, JSONException {
    // Any other action, including a null one, returns without reporting a failure.
    if (!Arrays.asList(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE).contains(intent.getAction())) {
      return;
    }

    // Condividi accetta solo veri file: URL, testo o qualsiasi URI non-content vengono rifiutati.
    Collection<Uri> shared;
    if (Intent.ACTION_SEND.equals(intent.getAction())) {
      Uri stream;
      // From API 34 the typed IntentExtras lookup is used; on older releases a non-Uri extra is
      // treated as absent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        stream = IntentExtras.getParcelable(intent, Intent.EXTRA_STREAM, Uri.class);
      } else {
        Object extra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        stream = extra instanceof Uri ? (Uri) extra : null;
      }
      if (stream != null) {
        shared = Collections.singletonList(stream);
      } else {
        shared = Collections.emptyList();
      }
    } else {
      ArrayList<Uri> streams;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        streams = IntentExtras.getParcelableList(intent, Intent.EXTRA_STREAM, Uri.class);
      } else {
        streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      }
      if (streams != null) {
        shared = new ArrayList<>(streams);
      } else {
        shared = Collections.emptyList();
      }
    }

    // ClipData is consulted only when EXTRA_STREAM yielded nothing; its items without a URI, such
    // as plain text, are skipped.
    if (shared.isEmpty()) {
      ClipData clip = intent.getClipData();
      if (clip != null) {
        if (clip.getItemCount() > MAX_FILES) {
          Failures.requireFailed("Massimo 100 file per condivisione.");
          return;
        }
        int itemCount = clip.getItemCount();
        List<Uri> clipUris = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
          Uri uri = clip.getItemAt(i).getUri();
          if (uri != null) {
            clipUris.add(uri);
          }
        }
        shared = clipUris;
      }
    }
    // LinkedHashSet drops repeated URIs but keeps first-seen order, e.g. [a, b, a] becomes [a, b],
    // so duplicates never count toward the 100-file cap.
    List<Uri> uris = new ArrayList<>(new LinkedHashSet<>(shared));

    // Empty here means the share carried only text or links.
    if (uris.isEmpty()) {
      Failures.requireFailed(
          "\u00c8 stato condiviso un link o testo, non un file. Condividi il documento originale.");
      return;
    }
    if (uris.size() > MAX_FILES) {
      Failures.requireFailed("Massimo 100 file per condivisione.");
      return;
    }
    // Sono ammessi solo content URI di provider esterni, mai quelli dell'app stessa.
    for (Uri uri : uris) {
      if (Objects.equals(uri.getScheme(), "content") && uri.getAuthority() != null) {
        String authority = uri.getAuthority();
        if (!authority.startsWith(context.getPackageName())) {
          continue;
        }
      }
      Failures.requireFailed(
          "La condivisione deve contenere file con accesso autorizzato, non percorsi o indirizzi web.");
      return;
    }

    List<Source> sources = new ArrayList<>(uris.size());
    for (Uri uri : uris) {
      String name = null;
      Long size = null;
      // A null cursor or an empty result leaves name and size null; a negative SIZE is also
      // treated as unknown.
      try (Cursor cursor = context.getContentResolver().query(
          uri,
          new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
          null,
          null,
          null)) {
        if (cursor != null && cursor.moveToFirst()) {
          int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
          int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
          if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
            name = cursor.getString(nameIndex);
          }
          if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
            long value = cursor.getLong(sizeIndex);
            size = value >= 0L ? value : null;
          }
        }
      }
      // Missing names fall back to "File condiviso" and the MIME type may be null; the opener
      // defers opening the stream until the copy loop.
      sources.add(new Source(
          name == null ? "File condiviso" : name,
          size,
          Companion.normalizeMimeType(context.getContentResolver().getType(uri)),
          new ShareStreamOpener(this, uri)));
    }

    if (sources.isEmpty() || sources.size() > MAX_FILES) {
      Failures.requireFailed("Failed requirement.");
      return;
    }
    for (Source source : sources) {
      String name = source.name;
      Long size = source.size;
      // A name must be non-blank, at most 240 UTF-8 bytes (120 two-byte characters pass, 121 do
      // not), and must not start with '.' or end with '.' or a space.
      boolean valid = !TextChecks.isBlank(name)
          && name.getBytes(StandardCharsets.UTF_8).length <= 240
          && !name.startsWith(".")
          && !name.endsWith(".")
          && !name.endsWith(" ");
      if (valid) {
        for (int i = 0; i < name.length(); i++) {
          char c = name.charAt(i);
          // Rejects control characters below space, DEL, and path or reserved characters such as
          // '/', ':' and '?'.
          if (c < ' ' || c == 127 || "/\\:<>\"|?*".indexOf(c) >= 0) {
            valid = false;
            break;
          }
        }
      }
      // An unknown size (null) passes here; the copy loop enforces the limit on actual bytes
      // instead.
      valid = valid
          && !WINDOWS_RESERVED_NAME.matcher(name).matches()
          && (size == null || (0L <= size && size <= MAX_FILE_SIZE));
      if (!valid) {
        Failures.requireFailed("Nome o dimensione file non valido.");
        return;
      }
    }

    // Only subdirectories count as queued shares; a null listing counts as zero.
    inbox.mkdirs();
    File[] queued = inbox.listFiles();
    int queuedShares = 0;
    if (queued != null) {
      for (File file : queued) {
        if (file.isDirectory()) {
          queuedShares++;
        }
      }
    }
    if (queuedShares >= MAX_PENDING_SHARES) {
      Failures.requireFailed("La coda Condividi \u00e8 piena. Rimuovi o invia i file in attesa.");
      return;
    }
    // 32 hex characters; mkdir fails if the folder already exists or cannot be created.
    String id = UUID.randomUUID().toString().replace("-", "");
    File root = new File(inbox, id);
    if (!root.mkdir()) {
      Failures.checkFailed("Check failed.");
      return;
    }

    JSONArray entries = new JSONArray();
    try {
      for (Source source : sources) {
        // Re-read before each file: free space must exceed the reserve and a known size must fit
        // in what remains above it, e.g. 100 MiB free leaves 84 MiB, so a 90 MiB source is
        // refused.
        long availableBytes = new StatFs(inbox.getPath()).getAvailableBytes();
        if (availableBytes <= MIN_FREE_SPACE_BYTES
            || (source.size != null && source.size > availableBytes - MIN_FREE_SPACE_BYTES)) {
          throw new IllegalArgumentException("Spazio insufficiente sul telefono.");
        }
        // Stored under a random name, so the display name never becomes a path; it is recorded
        // only in the manifest.
        String fileId = UUID.randomUUID().toString().replace("-", "");
        File out = new File(root, fileId + ".bin");
        long copied;
        try (InputStream input = source.open.open();
             FileOutputStream output = new FileOutputStream(out)) {
          byte[] buffer = new byte[256 * 1024];
          long total = 0L;
          while (true) {
            // Interruption is checked once per chunk; the exception reaches the catch below, which
            // removes partial output.
            if (Thread.currentThread().isInterrupted()) {
              throw new IllegalStateException("Preparazione annullata");
            }
            int read = input.read(buffer);
            if (read < 0) {
              break;
            }
            if (read == 0) {
              continue;
            }
            total += read;
            // Catches sources whose size was unknown or under-reported.
            if (total > MAX_FILE_SIZE) {
              throw new IllegalArgumentException("Il limite \u00e8 50 GB per file.");
            }
            // Checked before every write: with a full 262144-byte chunk, more than 16 MiB plus 256
            // KiB must still be available.
            if (new StatFs(inbox.getPath()).getAvailableBytes() <= read + MIN_FREE_SPACE_BYTES) {
              throw new IllegalArgumentException("Spazio insufficiente sul telefono.");
            }
            output.write(buffer, 0, read);
          }
          // Flushes the copy to disk before the manifest can reference it.
          output.getFD().sync();
          copied = total;
        }
        // With a known size, any difference fails, e.g. 1000 reported but 998 read.
        if (source.size != null && copied != source.size) {
          throw new IllegalArgumentException("La sorgente \u00e8 cambiata o il file \u00e8 incompleto.");
        }
        entries.put(
            new JSONObject()
                .put("id", fileId)
                .put("name", source.name)
                .put("size", copied)
                .put("mime", Companion.normalizeMimeType(source.mime)));
      }
      // Manifest shape: version 1, the share id, and one entry per file with id, name, copied size
      // and MIME type.
      JSONObject manifest = new JSONObject().put("version", 1).put("id", id).put("files", entries);
      File manifestTmp = new File(root, "manifest.tmp");
      try (FileOutputStream stream = new FileOutputStream(manifestTmp)) {
        // Rename solo dopo sync del contenuto: il manifest punta sempre a file completi.
        stream.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
        stream.getFD().sync();
      }
      // A failed rename is thrown, so the folder is cleaned up rather than left without a
      // manifest.
      if (!manifestTmp.renameTo(new File(root, "manifest.json"))) {
        throw new IllegalStateException("Check failed.");
      }
    } catch (Exception error) {
      // Rimuove i file di staging, dal più interno alla cartella della condivisione.
      FileWalkIterator files = new FileWalkIterator(new FileWalk(root, WalkDirection.BOTTOM_UP));
      while (files.hasNext()) {
        File file = files.next();
        file.delete();
      }
      throw error;
    }
  }

  public static final class Companion {
    /**
     * Lowercases with Locale.ROOT so casing does not depend on the device locale; returns null for
     * null input, more than 127 characters, or a shape the pattern rejects.
     */
    public static String normalizeMimeType(String value) {
      if (value != null) {
        String normalized = value.toLowerCase(Locale.ROOT);
        if (normalized.length() <= 127 && MIME_TYPE_PATTERN.matcher(normalized).matches()) {
          return normalized;
        }
      }
      return null;
    }
  }

  /**
   * Equality compares the opener by reference, so two Sources with identical metadata but separate
   * openers are unequal; name must be non-null for equals and hashCode.
   */
  public static final class Source {
    public final String name;
    public final Long size;
    public final String mime;
    public final ShareStreamOpener open;

    public Source(String name, Long size, String mime, ShareStreamOpener open) {
      this.name = name;
      this.size = size;
      this.mime = mime;
      this.open = open;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o instanceof Source) {
        Source source = (Source) o;
        if (name.equals(source.name) && Objects.equals(size, source.size) && Objects.equals(mime, source.mime)) {
          return open == source.open;
        }
      }
      return false;
    }

    @Override
    public final int hashCode() {
      // Null size or mime contributes 0; each step multiplies by 31 before adding the next field.
      int result = name.hashCode() * 31;
      result = (result + (size == null ? 0 : size.hashCode())) * 31;
      result = (result + (mime == null ? 0 : mime.hashCode())) * 31;
      return open.hashCode() + result;
    }

    @Override
    public final String toString() {
      return "Source(name=" + name + ", size=" + size + ", mime=" + mime + ", open=" + open + ")";
    }
  }
}
