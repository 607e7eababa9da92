/*
 * Bridges Tauri commands to Android features: multicast Wi-Fi discovery, a device name, incoming
 * share intents and document export. Discovery is tracked by owner. prepareNetwork checks the
 * local network permission where it applies, startDiscovery records the owner and holds one
 * non-reference-counted multicast lock, and releaseNetwork frees the lock once no owner remains.
 * Share intents arrive through the load and onNewIntent hooks and run one at a time on shareExecutor;
 * shareInbox reads back pendingShares, preparing and pendingError. Exports run on the
 * single-thread executor, and the picker path keeps one pending call in pendingInvoke and
 * pendingSource from chooseExportDestination until exportDestinationResult.
 */
package app.melriren.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import app.tauri.PermissionState;
import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ExportTask;
import unnamed.IntentTask;
import unnamed.InvokeTask;

@TauriPlugin(
        permissions = @Permission(
                alias = "localNetwork",
                strings = "android.permission.ACCESS_LOCAL_NETWORK"
        )
)
public final class MelriRenAndroidPlugin extends Plugin {
    public final Activity activity;
    /**
     * Callers that currently want discovery, limited to session and direct by startDiscovery;
     * adding an owner twice keeps one entry, so a single release removes it.
     */
    public final LinkedHashSet<String> owners = new LinkedHashSet<>();
    /**
     * Runs export tasks one after another, so two exports never run at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // A single worker with a short queue; shares beyond it are rejected.
    public final ThreadPoolExecutor shareExecutor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(3)
    );
    /**
     * Counts shares accepted into shareExecutor; when a share is rejected the count is rolled
     * back, and the new count decides whether preparing stays true.
     */
    public final AtomicInteger pendingShares = new AtomicInteger(0);
    public final AndroidShareInbox inbox;

    /**
     * Set while a document picker is open; chooseExportDestination refuses a second call while it
     * is non-null.
     */
    public Invoke pendingInvoke;

    public String pendingSource;

    /**
     * Null until the first acquire; reused while held, otherwise replaced by a new lock.
     */
    public WifiManager.MulticastLock multicastLock;

    /**
     * The share error reported by shareInbox; the shown code assigns it only when shareExecutor
     * refuses a share.
     */
    public volatile String pendingError;

    public volatile boolean preparing;

    public MelriRenAndroidPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
        inbox = new AndroidShareInbox(activity.getApplicationContext());
    }

    @Command
    public final void prepareNetwork(Invoke invoke) {
        // The localNetwork check applies only when both the device and the app's target SDK are at
        // least 37; otherwise discovery starts directly.
        if (Build.VERSION.SDK_INT >= 37 &&
                activity.getApplicationInfo().targetSdkVersion >= 37) {
            if (getPermissionStates().get("localNetwork") != PermissionState.GRANTED) {
                // Returns after passing the callback name networkPermissionResult, which carries
                // @PermissionCallback, so discovery continues there.
                requestPermissionForAliases(new String[]{"localNetwork"}, invoke, "networkPermissionResult");
                return;
            }
        }
        startDiscovery(invoke);
    }

    @PermissionCallback
    public final void networkPermissionResult(Invoke invoke) {
        if (getPermissionStates().get("localNetwork") == PermissionState.GRANTED) {
            startDiscovery(invoke);
        } else {
            invoke.reject("Consenti l’accesso alla rete locale nelle impostazioni Android di Sendami, poi riprova Connect.");
        }
    }

    @Command
    public final void releaseNetwork(Invoke invoke) {
        // Removing an owner that was never added has no effect; the lock is freed only when the
        // set becomes empty. Example: with owners session and direct, releasing direct keeps the
        // lock for session.
        NetworkOwnerArgs args = invoke.parseArgs(NetworkOwnerArgs.class);
        owners.remove(args.getOwner());
        if (owners.isEmpty() && multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        invoke.resolve(new JSObject());
    }

    @Command
    public final void deviceDetails(Invoke invoke) {
        String rawManufacturer = Build.MANUFACTURER;
        String manufacturer = StringsKt.trim(rawManufacturer == null ? "" : rawManufacturer).toString();
        if (StringsKt.equals(manufacturer, "unknown", true)) {
            manufacturer = "";
        }
        String rawModel = Build.MODEL;
        String model = StringsKt.trim(rawModel == null ? "" : rawModel).toString();
        if (StringsKt.equals(model, "unknown", true)) {
            model = "";
        }
        // The model alone is used when it already starts with the manufacturer.
        if (!model.regionMatches(true, 0, manufacturer, 0, manufacturer.length())) {
            ArrayList<String> parts = new ArrayList<>();
            // Otherwise manufacturer and model are kept in that order, blank entries are dropped,
            // and the rest are joined with a space separator.
            for (String part : ArraysKt.asList(new String[]{manufacturer, model})) {
                if (!StringsKt.isBlank(part)) {
                    parts.add(part);
                }
            }
            model = CollectionsKt.joinToString(parts, " ", "", "", -1, "...", null);
        }
        // When the built name is blank, Android is returned instead.
        if (StringsKt.isBlank(model)) {
            model = "Android";
        }
        invoke.resolve(new JSObject().put("name", model));
    }

    public final void startDiscovery(Invoke invoke) {
        try {
            NetworkOwnerArgs args = invoke.parseArgs(NetworkOwnerArgs.class);
            String owner = args.getOwner();
            // Unless the owner is session or direct, it is refused with an
            // IllegalArgumentException, and the catch reports it as the Wi-Fi search error.
            if (!Intrinsics.areEqual(owner, "session") && !Intrinsics.areEqual(owner, "direct")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The lock is taken before the owner is recorded, so no owner is listed when acquiring
            // fails.
            acquireMulticastLock();
            owners.add(owner);
            invoke.resolve(new JSObject());
        } catch (Exception exception) {
            invoke.reject("Ricerca Wi-Fi non disponibile: " + exception.getMessage());
        }
    }

    @Override
    public final void load(WebView webView) {
        // Reads the activity's current intent, which handleShareIntent replaces once consumed, so
        // this hook does not start the same share twice.
        handleShareIntent(activity.getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        handleShareIntent(intent);
    }

    @Override
    public final void onResume(TauriActivity activity) {
        // Restores the lock that onPause released, but only while some owner, such as session, is still
        // listed.
        if (!owners.isEmpty()) {
            try {
                acquireMulticastLock();
            } catch (Throwable exception) {
                // Ignored; startDiscovery acquires the lock again and reports failures.
            }
        }
    }

    @Override
    public final void onPause(TauriActivity activity) {
        // Direct discovery must be started again after this hook, while session stays listed; the
        // lock is freed even when session remains, and onResume takes it
        // again.
        owners.remove("direct");
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    @Override
    public final void onDestroy(TauriActivity activity) {
        // Frees discovery through onPause first. executor.shutdown lets queued exports finish, while
        // shareExecutor.shutdownNow drops waiting shares and interrupts the running one.
        onPause(activity);
        executor.shutdown();
        shareExecutor.shutdownNow();
    }

    public final void acquireMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            return;
        }
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("MelriRenDiscovery");
        // Without reference counting, one release frees the lock however often acquire ran, which
        // matches the single release calls in releaseNetwork and onPause.
        lock.setReferenceCounted(false);
        lock.acquire();
        multicastLock = lock;
    }

    public final void handleShareIntent(Intent intent) {
        String action = intent.getAction();
        if (!ArraysKt.asList(new String[]{Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}).contains(action)) {
            return;
        }
        // The worker gets this copy, so replacing the activity's intent below does not change the
        // task's data.
        Intent copy = new Intent(intent);
        // Consume the launch intent so the share is not handled twice.
        if (activity.getIntent() == intent) {
            activity.setIntent(new Intent("android.intent.action.MAIN"));
        }
        // The count and flag are raised before submission, so shareInbox already reports preparing
        // while the task waits in the queue.
        pendingShares.incrementAndGet();
        preparing = true;
        try {
            // With one worker and a queue of three, at most four shares are accepted at once, and
            // a fifth is rejected.
            shareExecutor.execute(new IntentTask(4, this, copy));
        } catch (RejectedExecutionException exception) {
            // Example: with four shares pending, the fifth raises the count to five, is rejected
            // and drops it back to four, so preparing stays true.
            preparing = pendingShares.decrementAndGet() > 0;
            pendingError = "Preparazione occupata. Riprova la condivisione al termine dei file in coda.";
        }
    }

    @Command
    public final void shareInbox(Invoke invoke) {
        invoke.resolve(new JSObject()
                .put("root", inbox.inbox.getAbsolutePath())
                .put("preparing", preparing)
                .put("error", pendingError));
    }

    @Command
    public final void chooseExportDestination(Invoke invoke) {
        // Only one picker may be open; the pending fields tie the later activity result to this
        // call.
        if (pendingInvoke != null) {
            invoke.reject("Completa il salvataggio già aperto");
            return;
        }
        try {
            ExportDownloadArgs args = invoke.parseArgs(ExportDownloadArgs.class);
            String source = args.getSource();
            Intent intent = new AndroidDocumentExport(activity.getApplicationContext()).createDocumentIntent(source);
            // The pending fields are set before startActivityForResult so that
            // exportDestinationResult can match them; if it throws, the catch clears them.
            pendingInvoke = invoke;
            pendingSource = source;
            startActivityForResult(invoke, intent, "exportDestinationResult");
        } catch (Exception exception) {
            pendingInvoke = null;
            pendingSource = null;
            String message = exception.getMessage();
            if (message == null) {
                message = "Selettore non disponibile";
            }
            invoke.reject(message);
        }
    }

    @ActivityCallback
    public final void exportDestinationResult(Invoke invoke, ActivityResult result) {
        String source = pendingSource;
        // Rejects a result whose invoke is not the stored one, or one that arrives after
        // pendingSource was cleared.
        if (pendingInvoke != invoke || source == null) {
            invoke.reject("Salvataggio non più disponibile");
            return;
        }
        // A cancelled result ends the export as cancelled rather than as an error.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            pendingInvoke = null;
            pendingSource = null;
            invoke.resolve(new JSObject().put("status", "cancelled"));
            return;
        }
        Intent data = result.getData();
        Uri destination = data != null ? data.getData() : null;
        // Any result code other than RESULT_OK, or a result without a data URI, is treated as an
        // error.
        if (result.getResultCode() != Activity.RESULT_OK || destination == null) {
            pendingInvoke = null;
            pendingSource = null;
            invoke.reject("Destinazione non disponibile");
            return;
        }
        try {
            // On this path the pending fields stay set while ExportTask runs with source,
            // destination and invoke; an execute failure, such as after shutdown, lands in the
            // catch.
            executor.execute(new ExportTask(this, source, destination, invoke));
        } catch (Exception exception) {
            pendingInvoke = null;
            pendingSource = null;
            invoke.reject("Salvataggio non disponibile. La copia in Sendami è intatta.");
        }
    }

    @Command
    public final void exportDownload(Invoke invoke) {
        ExportDownloadArgs args = invoke.parseArgs(ExportDownloadArgs.class);
        // Skips the picker and the pendingInvoke check and goes straight to the export executor.
        executor.execute(new InvokeTask(this, args, invoke, 3));
    }
}
