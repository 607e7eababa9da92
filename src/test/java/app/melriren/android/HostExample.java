/*
 * The start: Android launches MainActivity, and this example plays the Rust side of Tauri, which
 * loads MelriRenAndroidPlugin and runs its commands for the page. It reads the script named by
 * -Dscript, one step a line (# starts a comment); the README lists the steps. Tests call its steps
 * instead of repeating them.
 */
package app.melriren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.PluginManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import storage.FolderProvider;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
  static final String PLUGIN = "melriren-android";
  /** Another app's file provider, which shares come from. */
  static final String SENDER = "app.sender.files";
  /** The system's document storage, which the export picker creates documents in. */
  static final String STORAGE = "com.android.externalstorage.documents";

  final Application context = RuntimeEnvironment.getApplication();
  ActivityController<MainActivity> controller;
  MainActivity activity;
  MelriRenAndroidPlugin plugin;
  /** The command waiting for the document picker's answer. */
  Invoke picking;

  /** Starts clean: no activity, no plugin, the storage providers registered, 1 GiB free. */
  public HostExample() {
    PluginManager.instance = new PluginManager();
    PluginManager.activities.clear();
    WryActivity.firstActivityCreated = false;
    Robolectric.setupContentProvider(FolderProvider.class, SENDER);
    ProviderInfo info = new ProviderInfo();
    info.authority = STORAGE;
    info.packageName = "com.android.externalstorage";
    info.name = FolderProvider.class.getName();
    info.exported = true;
    Robolectric.buildContentProvider(FolderProvider.class).create(info);
    shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
    shadowOf(context.getPackageManager()).addIntentFilterForProvider(
        new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144);
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    for (String line : Files.readAllLines(Path.of(System.getProperty("script")))) {
      line = line.replaceAll("#.*", "").trim();
      if (!line.isEmpty()) {
        System.out.println("> " + line);
        String[] words = line.split("\\s+", 2);
        step(words[0], words.length > 1 ? words[1] : "");
      }
    }
  }

  void step(String name, String rest) throws Exception {
    switch (name) {
      case "share": share(rest.split("\\s+")); break;
      case "stage": stage(rest.split("\\s+")[0], rest.split("\\s+")[1]); break;
      case "pick": print(pick(rest)); break;
      case "cancel": print(answer(Activity.RESULT_CANCELED, null)); break;
      case "pause": launched().pause(); break;
      case "resume": launched().resume(); break;
      case "destroy": launched().destroy(); break;
      case "show": show(expand(rest)); break;
      default:
        Invoke invoke = command(name, rest.isEmpty() ? "{}" : rest);
        if (picking == invoke) {
          Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
          System.out.println("picker " + picker.getAction() + " " + picker.getType() + " "
              + picker.getStringExtra(Intent.EXTRA_TITLE));
        } else {
          print(invoke);
        }
    }
  }

  /** Launches MainActivity with this intent, or hands it over as a new intent once it runs. */
  void deliver(Intent intent) {
    if (controller != null) {
      controller.newIntent(intent);
      return;
    }
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    plugin = new MelriRenAndroidPlugin(activity);
    PluginManager.instance.load(activity.webView, PLUGIN, plugin);
  }

  ActivityController<MainActivity> launched() {
    if (controller == null) {
      deliver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }
    return controller;
  }

  /** Another app shares these files; waits until the share queue is idle. */
  void share(String... files) throws InterruptedException {
    ArrayList<Uri> uris = new ArrayList<>();
    for (String file : files) {
      uris.add(DocumentsContract.buildDocumentUri(SENDER, new File(file).getAbsolutePath()));
    }
    Intent intent = new Intent(files.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("*/*");
    if (files.length == 1) {
      intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    } else {
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    send(intent);
  }

  /** Delivers a share intent and waits until the share queue is idle. */
  void send(Intent intent) throws InterruptedException {
    deliver(intent);
    for (int i = 0; i < 1000 && plugin.preparing; i++) {
      Thread.sleep(10);
    }
  }

  /** Runs a plugin command as the page does through Rust; $cache stands for the cache folder. */
  Invoke command(String name, String json) {
    launched();
    Invoke invoke = PluginManager.instance.run(PLUGIN, name, json.replace("$cache", context.getCacheDir().getPath()));
    if (shadowOf(activity).peekNextStartedActivityForResult() != null && picking == null) {
      picking = invoke;
    }
    return invoke;
  }

  /** Copies a file or a folder into cache/AREA/NAME, as the Rust side stages an export. */
  File stage(String areaName, String path) throws Exception {
    Path from = Path.of(path).toAbsolutePath();
    Path to = context.getCacheDir().toPath().resolve(areaName).resolve(from.getFileName());
    try (Stream<Path> items = Files.walk(from)) {
      for (Path item : (Iterable<Path>) items::iterator) {
        Files.createDirectories(to.resolve(from.relativize(item)).getParent());
        Files.copy(item, to.resolve(from.relativize(item)));
      }
    }
    return to.toFile();
  }

  /** The user picks a new document at path, which the storage creates empty. */
  Invoke pick(String path) throws Exception {
    File document = new File(path).getAbsoluteFile();
    document.createNewFile();
    return answer(Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(STORAGE, document.getPath())));
  }

  /** The open document picker answers. */
  Invoke answer(int resultCode, Intent data) {
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, resultCode, data);
    shadowOf(Looper.getMainLooper()).idle();
    Invoke invoke = picking;
    picking = null;
    return invoke;
  }

  static String await(Invoke invoke) throws Exception {
    return invoke.answer.get(10, TimeUnit.SECONDS);
  }

  static void print(Invoke invoke) throws Exception {
    System.out.println(await(invoke));
  }

  String expand(String path) {
    return path.replace("$files", context.getFilesDir().getPath()).replace("$cache", context.getCacheDir().getPath());
  }

  /** Prints a file's text, a folder's files with their sizes, or the bytes behind a content URI. */
  void show(String path) throws Exception {
    if (path.startsWith("content:")) {
      try (InputStream input = context.getContentResolver().openInputStream(Uri.parse(path))) {
        System.out.println(new String(input.readAllBytes(), StandardCharsets.UTF_8));
      }
    } else if (new File(path).isDirectory()) {
      try (Stream<Path> items = Files.walk(Path.of(path))) {
        List<Path> files = items.filter(Files::isRegularFile).sorted().toList();
        for (Path file : files) {
          System.out.println(Path.of(path).relativize(file) + " " + Files.size(file));
        }
      }
    } else {
      System.out.println(Files.readString(Path.of(path)));
    }
  }
}
