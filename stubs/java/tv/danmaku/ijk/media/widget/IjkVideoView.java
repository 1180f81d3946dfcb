package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

import stubs.StreamReader;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for IjkPlayer's video view: no registry serves IjkPlayer, and its native player can't
 * run here. It draws nothing and decodes nothing. start() reads the URL given to setVideoURI, with
 * its headers, through stubs.StreamReader, and the listeners hear on the main looper: prepared, then
 * MEDIA_INFO_VIDEO_RENDERING_START, once the first bytes arrive; MEDIA_INFO_BUFFERING_START when no
 * bytes come for two seconds and MEDIA_INFO_BUFFERING_END when they come again; completion when the
 * stream ends; an error when it can't be opened or breaks off, followed by completion unless the
 * error listener returns true.
 */
public class IjkVideoView extends FrameLayout {

    private Uri uri;
    private Map<String, String> headers;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private Player player;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        this.uri = uri;
        this.headers = headers;
    }

    // Opens the stream unless one is open already; it plays once its first bytes arrive.
    public void start() {
        if (player == null && uri != null) {
            player = new Player();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.reader.stop();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.playing;
    }

    // Nothing is decoded, so there is no timeline: no duration, no position, and a seek does nothing.
    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void seekTo(int msec) {
    }

    private class Player implements IMediaPlayer, StreamReader.Listener {
        final StreamReader reader = new StreamReader(uri.toString(), headers, this);
        OnInfoListener onInfoListener;
        boolean playing;

        // No frame is decoded, so the video size is unknown.
        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            onInfoListener = listener;
        }

        @Override
        public void onOpened() {
            playing = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            info(MEDIA_INFO_VIDEO_RENDERING_START);
        }

        @Override
        public void onStalled(boolean stalled) {
            info(stalled ? MEDIA_INFO_BUFFERING_START : MEDIA_INFO_BUFFERING_END);
        }

        @Override
        public void onEnded() {
            player = null;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        }

        @Override
        public void onFailed() {
            player = null;
            if (onErrorListener == null || !onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(this);
                }
            }
        }

        private void info(int what) {
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, what, 0);
            }
        }
    }
}
