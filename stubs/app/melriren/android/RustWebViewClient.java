/* Stand-in for Wry's generated web view client: remembers the URL of the page that started last. */
package app.melriren.android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class RustWebViewClient extends WebViewClient {
  public String currentUrl;

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    currentUrl = url;
  }
}
