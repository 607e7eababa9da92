package app.melriren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  final HostExample host = new HostExample();

  String file(String name, String text) throws Exception {
    File file = dir.newFile(name);
    Files.writeString(file.toPath(), text);
    return file.getPath();
  }

  JSONObject shareInbox() throws Exception {
    return new JSONObject(HostExample.await(host.command("shareInbox", "{}")).substring("resolve ".length()));
  }

  File[] shares() {
    File[] folders = host.plugin.inbox.inbox.listFiles(File::isDirectory);
    return folders == null ? new File[0] : folders;
  }

  @Test
  public void sharesAtLaunchAndLaterAreStagedWithAManifest() throws Exception {
    String text = file("note.txt", "hello"), photo = file("photo.jpg", "jpeg bytes");
    host.share(text, photo, text);
    assertEquals(Intent.ACTION_MAIN, host.activity.getIntent().getAction());
    File folder = shares()[0];
    JSONObject manifest = new JSONObject(Files.readString(new File(folder, "manifest.json").toPath()));
    assertEquals(1, manifest.getInt("version"));
    assertEquals(folder.getName(), manifest.getString("id"));
    JSONArray files = manifest.getJSONArray("files");
    assertEquals(2, files.length());
    String[][] expected = {{"note.txt", "hello", "text/plain"}, {"photo.jpg", "jpeg bytes", "image/jpeg"}};
    for (int i = 0; i < 2; i++) {
      JSONObject entry = files.getJSONObject(i);
      assertEquals(expected[i][0], entry.getString("name"));
      assertEquals(expected[i][1].length(), entry.getLong("size"));
      assertEquals(expected[i][2], entry.getString("mime"));
      assertEquals(expected[i][1], Files.readString(new File(folder, entry.getString("id") + ".bin").toPath()));
    }
    assertEquals(3, folder.list().length);

    host.share(photo);
    assertEquals(2, shares().length);
    JSONObject answer = shareInbox();
    assertEquals(host.plugin.inbox.inbox.getAbsolutePath(), answer.getString("root"));
    assertFalse(answer.getBoolean("preparing"));
    assertFalse(answer.has("error"));
  }

  void assertRefused(String message, Intent share) throws Exception {
    host.send(share);
    assertEquals(message, shareInbox().getString("error"));
    assertEquals(0, shares().length);
  }

  Intent send(Uri uri) {
    return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri);
  }

  Intent send(String path) {
    return send(DocumentsContract.buildDocumentUri(HostExample.SENDER, path));
  }

  @Test
  public void refusedSharesReportTheirErrorAndLeaveNoFolder() throws Exception {
    assertRefused("\u00c8 stato condiviso un link o testo, non un file. Condividi il documento originale.",
        new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://example.org"));
    String noAccess = "La condivisione deve contenere file con accesso autorizzato, non percorsi o indirizzi web.";
    assertRefused(noAccess, send(Uri.fromFile(new File(file("plain.txt", "x")))));
    assertRefused(noAccess, send(Uri.parse("content://app.melriren.android.files/plain.txt")));
    for (String name : new String[]{"a:b", "CON.txt", ".hidden"}) {
      assertRefused("Nome o dimensione file non valido.", send(file(name, "x")));
    }
    // The kernel reports size 0 for this file, yet reading it gives bytes.
    assertRefused("La sorgente \u00e8 cambiata o il file \u00e8 incompleto.", send("/proc/self/status"));
    ShadowStatFs.registerStats(host.context.getFilesDir(), 262144, 0, 0);
    assertRefused("Spazio insufficiente sul telefono.", send(file("big.txt", "x")));
  }

  @Test
  public void twentyWaitingSharesFillTheQueue() throws Exception {
    for (int i = 0; i < 20; i++) {
      new File(host.context.getFilesDir(), "sharami-share-inbox/waiting" + i).mkdirs();
    }
    host.share(file("late.txt", "x"));
    assertEquals("La coda Condividi \u00e8 piena. Rimuovi o invia i file in attesa.", shareInbox().getString("error"));
    assertEquals(20, shares().length);
  }

  @Test
  public void aFifthShareIsRefusedWhileTheWorkerIsBusyAndALaterOneClearsTheError() throws Exception {
    host.launched();
    CountDownLatch busy = new CountDownLatch(1);
    host.plugin.shareExecutor.execute(() -> {
      try {
        busy.await();
      } catch (InterruptedException ignored) {
      }
    });
    Intent share = send(file("one.txt", "1"));
    for (int i = 0; i < 4; i++) {
      host.plugin.onNewIntent(share);
    }
    JSONObject answer = shareInbox();
    assertEquals("Preparazione occupata. Riprova la condivisione al termine dei file in coda.", answer.getString("error"));
    assertTrue(answer.getBoolean("preparing"));
    busy.countDown();
    host.send(new Intent(Intent.ACTION_VIEW));
    assertFalse(shareInbox().has("error"));
    assertEquals(3, shares().length);
  }
}
