/*
 * Plays a movie with LibVLC on a SurfaceView for MoviePlayerActivity. LibVLC has no start-position
 * argument, so play stores the position in startPosition and the event listener applies it on the
 * first Playing event. After that, getPosition and getDuration read the player, and release tears
 * down the player and the LibVLC instance.
 */
package com.dalvaria.meplayerib4k;

import android.net.Uri;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/** The LibVLC movie player (any other "appplayer" value), for the TV and the touch details screens. */
public class VlcM3uMoviesActivity extends MoviePlayerActivity {
    public SurfaceView surfaceView;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    /**
     * Cleared to 0 after the first seek, so a later Playing event (such as after buffering) does
     * not jump back.
     */
    public long startPosition;

    @Override
    public void play(String url, long position) {
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        startPosition = position;
        libVlc = new LibVLC(this, new ArrayList<String>());
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                // LibVLC seeks only once the media plays.
                if (event.type == MediaPlayer.Event.Playing && startPosition > 0) {
                    // For example, a saved 600000 ms seeks to ten minutes once playback begins.
                    mediaPlayer.setTime(startPosition);
                    startPosition = 0;
                } else if (event.type == MediaPlayer.Event.EndReached) {
                    finish();
                }
            }
        });
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(surfaceView);
        // Attaches the surface as the video output; without it audio plays but no picture shows.
        vout.attachViews(null);
        Media media = new Media(libVlc, Uri.parse(url));
        mediaPlayer.setMedia(media);
        // setMedia keeps its own reference to the media, so this one is released at once.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public long getPosition() {
        return mediaPlayer.getTime();
    }

    @Override
    public long getDuration() {
        // LibVLC reports 0 until the length is known, and onPause then skips the save.
        return mediaPlayer.getLength();
    }

    @Override
    public void release() {
        // Order matters: stop, detach the surface, free the player, and only then free the LibVLC
        // instance it was built from.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVlc.release();
    }
}
