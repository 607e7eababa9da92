/*
 * Base activity that passes its lifecycle to every plugin handle in the PluginManager's d map.
 * onNewIntent, onPause, onResume and onDestroy each call one hook on every handle's b, while the
 * configuration change, stop and restart loops call none. onCreate registers the activity with
 * b(this) after the superclass has run. onDestroy unregisters it through PluginManager.b's key
 * set.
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
        return PluginManager.a;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (PluginHandle plugin : getPluginManager().d.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPluginManager().b(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        for (PluginHandle plugin : getPluginManager().d.values()) {
            // Plugins receive c while this activity is still in the map, before it is removed
            // below.
            plugin.b.c(this);
        }
        Set<ComponentActivity> activities = PluginManager.b.keySet();
        // Removing from a key set removes the map entry itself, so activities then holds only the
        // remaining ones.
        activities.remove(this);
        PluginManager pluginManager = getPluginManager();
        // Hand the current activity over to a remaining one, if any.
        if (Intrinsics.areEqual(pluginManager.c, this)) {
            // Runs only when this activity is c, so destroying any other activity leaves c
            // untouched.
            pluginManager.c = CollectionsKt.firstOrNull(activities);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (PluginHandle plugin : getPluginManager().d.values()) {
            plugin.b.d(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        for (PluginHandle plugin : getPluginManager().d.values()) {
            plugin.b.e(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        for (PluginHandle plugin : getPluginManager().d.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        for (PluginHandle plugin : getPluginManager().d.values()) {
            // Nothing is forwarded to the plugins here.
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (PluginHandle plugin : getPluginManager().d.values()) {
            plugin.b.f(this);
        }
    }

    @Override
    public final boolean p() {
        // Every subclass returns false here, because the method is final.
        return false;
    }
}
