/*
 * Binds ServerEntry rows for a server list, reusing convertView when one is given. Each row shows
 * the entry's name and url. The expiry comes from "M3UPreferences", where the url is the key. An
 * online or offline marker is chosen by comparing the url with the activated playlist saved under
 * "Server_Activated_Playlist_Pref_Name". getItemId returns the position itself.
 */
package app.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.live.model.ServerEntry;

import com.koringa.cloud.R;

import java.util.Vector;

public class ServerAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public Vector<ServerEntry> items;


    public ServerAdapter(Context context, Vector<ServerEntry> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        // Inflates only when there is no recycled view; the views inside are looked up again on
        // every call.
        if(view == null) {
            vi = inflater.inflate(R.layout.server_item, null);
        }

        final ServerEntry se = items.get(position);

        TextView n = vi.findViewById(R.id.server_text);
        TextView w = vi.findViewById(R.id.server_url);
        TextView etv_iplocation3_ = (TextView) vi.findViewById(R.id.server_expiry);
        TextView onlineView = vi.findViewById(R.id.server_online_status);
        TextView offlineView = vi.findViewById(R.id.server_offline_status);
        // Concatenating with "" turns a null name or url into the text "null" instead of throwing.
        n.setText("" + se.name);
        w.setText("" + se.url);
        SharedPreferences prefs222 = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE);
        // Entries that share a url share one stored expiry. An empty or missing value clears the
        // line, so a recycled row keeps no old date.
        String plistExpiry= prefs222.getString(se.url, "");
        if(!plistExpiry.isEmpty()) {
            etv_iplocation3_.setText("Expiry Date: " + plistExpiry);
        }else{
            etv_iplocation3_.setText("");
        }
        // Both markers are reset first. Every branch below then shows exactly one: the online
        // marker only when the saved playlist equals this row's url, the offline marker otherwise,
        // including when nothing is saved.
        onlineView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);

        // Read again on each getView call, so the list follows changes to the activated playlist
        // whenever its rows are rebound.
        SharedPreferences playlistPref = context.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
        String playlistUrl = playlistPref.getString("Server_Activated_Playlist_Pref_Name", "");
        if (playlistUrl == null || playlistUrl.isEmpty()) {
            onlineView.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
        } else {
            if (playlistUrl.equals(se.url)) {
                onlineView.setVisibility(View.VISIBLE);
                offlineView.setVisibility(View.GONE);
            } else {
                onlineView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
            }
        }
        return vi;
    }

}
