package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.StreamReader;

/**
 * Stand-in for LibVLC's media player: the served LibVLC package's native libraries are
 * Android-only and can't run here. It draws nothing and decodes nothing. play() reads the media's
 * URL through stubs.StreamReader, sending the LibVLC's user agent, and the event listener hears on
 * the main looper: Playing once the first bytes arrive, EndReached when the stream ends,
 * EncounteredError when it can't be opened or breaks off.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener eventListener;
    private Media media;
    private StreamReader reader;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    // Nothing is drawn, so the ratio changes nothing.
    public void setAspectRatio(String aspect) {
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    // Opens the media unless it is open already.
    public void play() {
        if (reader != null || media == null) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        if (libVLC.httpUserAgent != null) {
            headers.put("User-Agent", libVLC.httpUserAgent);
        }
        reader = new StreamReader(media.uri.toString(), headers, new StreamReader.Listener() {
            @Override
            public void onOpened() {
                playing = true;
                send(Event.Playing);
            }

            // The screens take no buffering events from LibVLC.
            @Override
            public void onStalled(boolean stalled) {
            }

            @Override
            public void onEnded() {
                stop();
                send(Event.EndReached);
            }

            @Override
            public void onFailed() {
                stop();
                send(Event.EncounteredError);
            }
        });
    }

    public void stop() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }
        playing = false;
    }

    // Nothing native is held: the stream is closed.
    public void release() {
        stop();
    }

    public boolean isPlaying() {
        return playing;
    }

    // Nothing is decoded, so there is no timeline: no time, no length, and a seek does nothing.
    public long getTime() {
        return 0;
    }

    public long getLength() {
        return 0;
    }

    public void setTime(long time) {
    }

    // No frame is decoded, so no video track is known.
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    private void send(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }

    private class VideoOutput implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();

        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        // No video size is ever known, so the layout listener is not called.
        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            for (Callback callback : new ArrayList<Callback>(callbacks)) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<Callback>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }
    }
}
