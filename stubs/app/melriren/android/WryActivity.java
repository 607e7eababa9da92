/*
 * Stand-in for Wry's generated activity: shows a RustWebView with its RustWebViewClient and Ipc as
 * the page's "ipc" interface; the process's first activity is observed by WryLifecycleObserver.
 * getHandleBackNavigation decides whether Back goes back in the web view.
 */
package app.melriren.android;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public abstract class WryActivity extends ComponentActivity {
  /** Whether an activity of this process was created already. */
  static boolean firstActivityCreated;

  protected RustWebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (!firstActivityCreated) {
      firstActivityCreated = true;
      getLifecycle().addObserver(WryLifecycleObserver.INSTANCE);
    }
    super.onCreate(savedInstanceState);
    webView = new RustWebView(this, "main");
    RustWebViewClient client = new RustWebViewClient();
    webView.setWebViewClient(client);
    webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
    setContentView(webView);
  }

  public boolean getHandleBackNavigation() {
    return true;
  }

  @Override
  public void onBackPressed() {
    if (getHandleBackNavigation() && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
