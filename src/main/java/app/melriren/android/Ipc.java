/*
 * Exposed to page JavaScript as postMessage; each non-null message goes to Rust.ipc with the
 * webview id and the client's current URL.
 */
package app.melriren.android;

import android.webkit.JavascriptInterface;

public final class Ipc {
  public final RustWebView webView;
  public final RustWebViewClient webViewClient;

  public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
    this.webView = webView;
    this.webViewClient = webViewClient;
  }

  @JavascriptInterface
  public final void postMessage(String message) {
    if (message != null) {
      Rust.ipc(this.webView.getWebViewId(), this.webViewClient.currentUrl, message);
    }
  }
}
