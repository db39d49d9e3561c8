// Stand-in for the save-to-gallery plugin's scan listener: resumes the waiting coroutine with the scan's result.
package com.mhz.savegallery.saver_gallery.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kotlin.coroutines.Continuation;

public class b_2 implements MediaScannerConnection.OnScanCompletedListener {
    private final Continuation<Object> continuation;

    public b_2(Continuation<Object> continuation, String path) {
        this.continuation = continuation;
    }

    @Override
    public void onScanCompleted(String scannedPath, Uri uri) {
        continuation.resumeWith(uri);
    }
}
