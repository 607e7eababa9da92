/*
 * Shared singleton observer whose callbacks all do nothing except f, which calls two static Rust
 * methods.
 */
package app.melriren.android;

import unnamed.cq;
import unnamed.dd;

public final class WryLifecycleObserver implements dd {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    @Override
    public final void a(cq owner) {}

    @Override
    public final void b(cq owner) {}

    @Override
    public final void c(cq owner) {}

    @Override
    public final void d(cq owner) {}

    @Override
    public final void e(cq owner) {}

    @Override
    public final void f(cq owner) {
        // onFirstActivityCreate always runs before onFirstActivityCreateWry, on every f call.
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }
}
