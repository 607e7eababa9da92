/*
 * Base activity that passes its lifecycle to every plugin handle in the PluginManager's plugins
 * map. onNewIntent, onPause, onResume and onDestroy each call one hook on every handle's instance,
 * while the configuration change, stop and restart loops call none. onCreate registers the
 * activity with registerActivity(this) after the superclass has run. onDestroy unregisters it
 * through PluginManager.activities' key set.
 */
package app.melriren.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class TauriActivity extends WryActivity {
    public final PluginManager getPluginManager() {
        return PluginManager.instance;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPluginManager().registerActivity(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            // Plugins receive onDestroy while this activity is still in the map, before it is removed
            // below.
            plugin.instance.onDestroy(this);
        }
        Set<ComponentActivity> activities = PluginManager.activities.keySet();
        // Removing from a key set removes the map entry itself, so activities then holds only the
        // remaining ones.
        activities.remove(this);
        PluginManager pluginManager = getPluginManager();
        // Hand the current activity over to a remaining one, if any.
        if (Intrinsics.areEqual(pluginManager.currentActivity, this)) {
            // Runs only when this activity is the current one, so destroying any other activity
            // leaves it untouched.
            pluginManager.currentActivity = CollectionsKt.firstOrNull(activities);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            plugin.instance.onNewIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            plugin.instance.onPause(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (PluginHandle plugin : getPluginManager().plugins.values()) {
            plugin.instance.onResume(this);
        }
    }

    @Override
    public final boolean getHandleBackNavigation() {
        // Every subclass returns false here, because the method is final.
        return false;
    }
}
