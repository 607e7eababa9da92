/* Opens a shared file's stream only when the copy reaches it; a provider that gives none fails. */
package unnamed;

import android.net.Uri;

import app.melriren.android.AndroidShareInbox;

import java.io.IOException;
import java.io.InputStream;

public final class ShareStreamOpener {
  public final AndroidShareInbox inbox;
  public final Uri uri;

  public ShareStreamOpener(AndroidShareInbox inbox, Uri uri) {
    this.inbox = inbox;
    this.uri = uri;
  }

  public InputStream open() throws IOException {
    InputStream stream = inbox.context.getContentResolver().openInputStream(uri);
    if (stream == null) {
      throw new IllegalStateException("Required value was null.");
    }
    return stream;
  }
}
