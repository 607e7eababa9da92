/*
 * Shared singleton observer whose callbacks all do nothing except onCreate, which calls two static
 * Rust methods.
 */
package app.melriren.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class WryLifecycleObserver implements DefaultLifecycleObserver {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // onFirstActivityCreate always runs before onFirstActivityCreateWry, on every onCreate call.
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }
}
