/* Stand-in for Wry's generated web view: a WebView that carries its Rust-side id. */
package app.melriren.android;

import android.content.Context;
import android.webkit.WebView;

public final class RustWebView extends WebView {
  private final String webViewId;

  public RustWebView(Context context, String webViewId) {
    super(context);
    this.webViewId = webViewId;
  }

  public String getWebViewId() {
    return webViewId;
  }
}
