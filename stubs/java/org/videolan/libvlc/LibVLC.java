package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for LibVLC's instance: the served LibVLC package's native libraries are Android-only
 * and can't run here. It holds the HTTP user agent its players send; the options tune the native
 * player, which is not here.
 */
public class LibVLC {

    String httpUserAgent;

    public LibVLC(Context context, ArrayList<String> options) {
    }

    // name is the application's name; http is the User-Agent sent with HTTP requests. A later call
    // replaces both.
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    // Nothing native is held.
    public void release() {
    }
}
