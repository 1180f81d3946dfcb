package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for LibVLC's media: the served LibVLC package's native libraries are Android-only and
 * can't run here. It keeps the URI that a MediaPlayer (also a stand-in) reads.
 */
public class Media {

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    // The player keeps its own reference, and nothing native is held.
    public void release() {
    }

    public static class VideoTrack {
        public int width;
        public int height;
    }
}
