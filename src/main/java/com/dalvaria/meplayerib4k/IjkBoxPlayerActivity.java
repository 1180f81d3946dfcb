/*
 * Plays a movie through IjkVideoView, where the view is the player itself. MoviePlayerActivity
 * calls play from onCreate, then reads getPosition and getDuration on pause and calls release on
 * destroy.
 */
package com.dalvaria.meplayerib4k;

import android.net.Uri;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The IjkPlayer movie player ("vodijkplayer"), for the TV and the touch details screens. */
public class IjkBoxPlayerActivity extends MoviePlayerActivity {
    public IjkVideoView videoView;

    @Override
    public void play(String url, long position) {
        videoView = new IjkVideoView(this, null);
        setContentView(videoView);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Finishing here makes onPause save the end position, so the next open restarts
                // from 0.
                finish();
            }
        });
        // Empty header map: the stream is requested with no extra HTTP headers.
        videoView.setVideoURI(Uri.parse(url), new HashMap<String, String>());
        // Held by the view until the stream is prepared.
        videoView.seekTo((int) position);
        videoView.start();
    }

    @Override
    public long getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public void release() {
        // Stops the view's player; the view itself goes when the activity is destroyed.
        videoView.stopPlayback();
    }
}
