/*
 * Supplies one shared scan-completion callback whose handler discards both the path and the URI.
 */
package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

// Media scan callback that ignores the result.
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final MediaScanListener INSTANCE = new MediaScanListener();
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
