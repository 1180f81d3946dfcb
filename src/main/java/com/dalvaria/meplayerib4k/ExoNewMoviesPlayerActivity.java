/*
 * Plays a movie with ExoPlayer for MoviePlayerActivity, which calls play once from onCreate with
 * the saved start position, reads getPosition and getDuration in onPause to save progress, and
 * calls release in onDestroy. The player field is created only in play, so the other three methods
 * need play to have run first.
 */
package com.dalvaria.meplayerib4k;

import android.view.SurfaceView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/** The ExoPlayer movie player ("vodexoplayer"), for the TV and the touch details screens. */
public class ExoNewMoviesPlayerActivity extends MoviePlayerActivity {
    public SurfaceView surfaceView;
    public SimpleExoPlayer player;

    @Override
    public void play(String url, long position) {
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).build();
        player.setVideoSurfaceView(surfaceView);
        // Finishing at the end runs onPause, which saves a position equal to the duration; the
        // next open then starts again from 0.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED)
                    finish();
            }
        });
        // The start position (ms) goes in with the source, so no seek is needed after prepare.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(url)), position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public long getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports a negative unset value until the duration is known, and onPause then
        // skips the save.
        return player.getDuration();
    }

    @Override
    public void release() {
        player.release();
    }
}
