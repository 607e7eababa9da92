package app.melriren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.tauri.plugin.Invoke;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  final HostExample host = new HostExample();

  File staged(String area, String name, String text) throws Exception {
    File file = new File(dir.newFolder(), name);
    Files.writeString(file.toPath(), text);
    return host.stage(area, file.getPath());
  }

  Invoke choose(File source) {
    return host.command("chooseExportDestination", "{\"source\":\"" + source + "\"}");
  }

  String export(String json) throws Exception {
    return HostExample.await(host.command("exportDownload", json));
  }

  ShadowContentResolver resolver() {
    return shadowOf(host.context.getContentResolver());
  }

  @Test
  public void pickedDocumentsReceiveTheStagedBytes() throws Exception {
    choose(staged("sharami-exports/x", "IMG.JPG", "jpeg bytes"));
    Intent picker = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
    assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
    assertEquals("image/jpeg", picker.getType());
    assertEquals("IMG.JPG", picker.getStringExtra(Intent.EXTRA_TITLE));
    File document = new File(dir.getRoot(), "saved.jpg");
    assertEquals("resolve {\"status\":\"saved\"}", HostExample.await(host.pick(document.getPath())));
    assertEquals("jpeg bytes", Files.readString(document.toPath()));

    choose(staged("sharami-exports/y", "data.qqq", "other"));
    assertEquals("application/octet-stream", shadowOf(host.activity).peekNextStartedActivityForResult().intent.getType());
    File second = new File(dir.getRoot(), "saved.bin");
    assertEquals("resolve {\"status\":\"saved\"}", HostExample.await(host.pick(second.getPath())));
    assertEquals("other", Files.readString(second.toPath()));
  }

  @Test
  public void cancelMissingDataAndASecondPickerAreAnswered() throws Exception {
    File source = staged("sharami-exports/x", "a.txt", "a");
    choose(source);
    assertEquals("reject Completa il salvataggio già aperto", HostExample.await(choose(source)));
    assertEquals("resolve {\"status\":\"cancelled\"}", HostExample.await(host.answer(Activity.RESULT_CANCELED, null)));
    choose(source);
    assertEquals("reject Destinazione non disponibile", HostExample.await(host.answer(Activity.RESULT_OK, null)));
  }

  @Test
  public void sourcesOutsideOneExportFolderOpenNoPicker() throws Exception {
    File good = staged("sharami-exports/x", "real.jpg", "x");
    File link = new File(good.getParentFile(), "link.jpg");
    Files.createSymbolicLink(link.toPath(), good.toPath());
    File[] sources = {
        staged("sharami-exports", "direct.jpg", "x"), staged("sharami-exports/x/y", "deep.jpg", "x"),
        link, new File(good.getParentFile(), "missing.jpg")};
    for (File source : sources) {
      assertEquals("reject File temporaneo non valido", HostExample.await(choose(source)));
    }
    assertNull(shadowOf(host.activity).peekNextStartedActivityForResult());
  }

  @Test
  public void aFailedCopyDeletesThePickedDocument() throws Exception {
    File source = staged("sharami-exports/x", "a.txt", "a");
    choose(source);
    source.delete();
    File document = new File(dir.getRoot(), "partial.txt");
    assertEquals("reject File temporaneo non valido", HostExample.await(host.pick(document.getPath())));
    assertFalse(document.exists());
  }

  @Test
  public void aFileIsPublishedAsAPendingDownloadMadeVisibleAtTheEnd() throws Exception {
    File source = staged("melriren-downloads/x", "report.txt", "report");
    String answer = export("{\"source\":\"" + source + "\"}");
    Uri uri = Uri.parse(new JSONObject(answer.substring("resolve ".length())).getString("uri"));
    try (InputStream input = host.context.getContentResolver().openInputStream(uri)) {
      assertEquals("report", new String(input.readAllBytes()));
    }
    ContentValues inserted = resolver().getInsertStatements().get(0).getContentValues();
    assertEquals("report.txt", inserted.getAsString(MediaStore.Downloads.DISPLAY_NAME));
    assertEquals("text/plain", inserted.getAsString(MediaStore.Downloads.MIME_TYPE));
    assertEquals("Download/Sendami", inserted.getAsString(MediaStore.Downloads.RELATIVE_PATH));
    assertEquals(1, (int) inserted.getAsInteger(MediaStore.Downloads.IS_PENDING));
    assertEquals(0, (int) resolver().getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Downloads.IS_PENDING));
  }

  @Test
  public void aFolderIsPublishedAsAStoredZipOnce() throws Exception {
    File pics = new File(dir.getRoot(), "pics");
    new File(pics, "sub").mkdirs();
    String plain = "a".repeat(1000);
    Files.writeString(new File(pics, "a.txt").toPath(), plain);
    Files.writeString(new File(pics, "sub/b.txt").toPath(), "bb");
    File folder = host.stage("melriren-downloads/x", pics.getPath());
    String answer = export("{\"source\":\"" + folder + "\"}");
    Uri uri = Uri.parse(new JSONObject(answer.substring("resolve ".length())).getString("uri"));
    ContentValues inserted = resolver().getInsertStatements().get(0).getContentValues();
    assertEquals("pics.zip", inserted.getAsString(MediaStore.Downloads.DISPLAY_NAME));
    assertEquals("application/zip", inserted.getAsString(MediaStore.Downloads.MIME_TYPE));
    byte[] zip;
    try (InputStream input = host.context.getContentResolver().openInputStream(uri)) {
      zip = input.readAllBytes();
    }
    assertTrue("stored without compression", new String(zip).contains(plain));
    Map<String, String> entries = new TreeMap<>();
    try (ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
        entries.put(entry.getName(), new String(input.readAllBytes()));
      }
    }
    assertEquals(Map.of("pics/", "", "pics/a.txt", plain, "pics/sub/", "", "pics/sub/b.txt", "bb"), entries);

    assertEquals("reject Archivio già presente", export("{\"source\":\"" + folder + "\"}"));
    assertEquals(zip.length, new File(folder.getParentFile(), "pics.zip").length());
  }

  @Test
  public void badSourcesInsertNothing() throws Exception {
    assertEquals("reject lateinit property source has not been initialized", export("{}"));
    File outside = staged("sharami-exports/x", "a.txt", "a");
    assertEquals("reject File temporaneo non valido", export("{\"source\":\"" + outside + "\"}"));
    assertTrue(resolver().getInsertStatements().isEmpty());
  }
}
