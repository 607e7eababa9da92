/*
 * Stand-in for an AndroidX piece: the activity base, a lifecycle owner whose lifecycle follows the
 * activity and tells its observers each step, and which hands activity and permission results to
 * the callback registered for their request code.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class ComponentActivity extends Activity implements LifecycleOwner {
  private final Map<Integer, Consumer<ActivityResult>> results = new HashMap<>();
  private int lastRequestCode;
  private final List<DefaultLifecycleObserver> observers = new ArrayList<>();
  private Lifecycle.State state = Lifecycle.State.INITIALIZED;
  private final Lifecycle lifecycle = new Lifecycle() {
    @Override
    public void addObserver(LifecycleObserver observer) {
      observers.add((DefaultLifecycleObserver) observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
      observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
      return state;
    }
  };

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  private void move(Lifecycle.State next, BiConsumer<DefaultLifecycleObserver, LifecycleOwner> event) {
    state = next;
    for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) event.accept(observer, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    move(Lifecycle.State.CREATED, DefaultLifecycleObserver::onCreate);
  }

  @Override
  protected void onStart() {
    super.onStart();
    move(Lifecycle.State.STARTED, DefaultLifecycleObserver::onStart);
  }

  @Override
  protected void onResume() {
    super.onResume();
    move(Lifecycle.State.RESUMED, DefaultLifecycleObserver::onResume);
  }

  @Override
  protected void onPause() {
    super.onPause();
    move(Lifecycle.State.STARTED, DefaultLifecycleObserver::onPause);
  }

  @Override
  protected void onStop() {
    super.onStop();
    move(Lifecycle.State.CREATED, DefaultLifecycleObserver::onStop);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    move(Lifecycle.State.DESTROYED, DefaultLifecycleObserver::onDestroy);
  }

  public final int register(Consumer<ActivityResult> callback) {
    results.put(++lastRequestCode, callback);
    return lastRequestCode;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Consumer<ActivityResult> callback = results.remove(requestCode);
    if (callback != null) callback.accept(new ActivityResult(resultCode, data));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    onActivityResult(requestCode, RESULT_OK, null);
  }
}
