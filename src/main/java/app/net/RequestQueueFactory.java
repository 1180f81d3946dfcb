package app.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The one Volley request queue of the application. */
public class RequestQueueFactory {
    private static RequestQueue queue;
    private static Context owner;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        if (queue == null || owner != application) {
            queue = Volley.newRequestQueue(application);
            owner = application;
        }
        return queue;
    }
}
