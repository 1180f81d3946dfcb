package stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Part of the stand-ins for IjkPlayer and LibVLC, whose native players can't run here: it pulls a
 * media URL on its own thread the way a player does, with the given request headers, and decodes
 * nothing. Its listener hears on the main looper when the first bytes have arrived, when no bytes
 * come for STALL_MS and when they come again, when the stream ends, and when it can't be opened or
 * breaks off. Nothing is heard after stop().
 */
public class StreamReader implements Runnable {

    public static final long STALL_MS = 2000;

    private static final int OPENED = 0, STALLED = 1, FLOWING = 2, ENDED = 3, FAILED = 4;

    public interface Listener {
        void onOpened();

        void onStalled(boolean stalled);

        void onEnded();

        void onFailed();
    }

    private final String url;
    private final Map<String, String> headers;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile URLConnection connection;
    private volatile boolean stopped;
    private volatile boolean finished;
    private volatile long lastBytes;
    private boolean stalled;

    public StreamReader(String url, Map<String, String> headers, Listener listener) {
        this.url = url;
        this.headers = headers;
        this.listener = listener;
        start(new Thread(this, "StreamReader " + url));
    }

    public void stop() {
        stopped = true;
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    @Override
    public void run() {
        try {
            connection = new URL(url).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            if (in.read(buffer) < 0) {
                throw new IOException("empty stream " + url);
            }
            lastBytes = System.currentTimeMillis();
            post(OPENED);
            start(new Thread(new Runnable() {
                @Override
                public void run() {
                    watchStalls();
                }
            }, "StreamReader stalls"));
            while (!stopped && in.read(buffer) >= 0) {
                lastBytes = System.currentTimeMillis();
                setStalled(false);
            }
            in.close();
            post(ENDED);
        } catch (Exception e) {
            post(FAILED);
        } finally {
            finished = true;
        }
    }

    // A stream left open keeps no program from ending.
    private static void start(Thread thread) {
        thread.setDaemon(true);
        thread.start();
    }

    private void watchStalls() {
        try {
            while (!finished) {
                Thread.sleep(200);
                if (System.currentTimeMillis() - lastBytes > STALL_MS) {
                    setStalled(true);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setStalled(boolean now) {
        if (stalled != now) {
            stalled = now;
            post(now ? STALLED : FLOWING);
        }
    }

    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                switch (event) {
                    case OPENED:
                        listener.onOpened();
                        break;
                    case STALLED:
                    case FLOWING:
                        listener.onStalled(event == STALLED);
                        break;
                    case ENDED:
                        listener.onEnded();
                        break;
                    default:
                        listener.onFailed();
                }
            }
        });
    }
}
