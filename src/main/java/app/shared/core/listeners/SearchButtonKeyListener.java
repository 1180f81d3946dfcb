/*
 * One key listener class for the three TV-box live screens. The constructor used sets the one
 * screen whose channel list takes the focus.
 */
package app.shared.core.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

/** DPAD_DOWN on the search button of the TV-box live screens moves the focus to the channel list. */
public class SearchButtonKeyListener implements View.OnKeyListener {
    public M3uTvBoxExoTvPlayerActivity exoActivity;
    public M3uTvBoxIjkTvPlayerActivity ijkActivity;
    public M3uTvBoxVlcTvPlayerActivity vlcActivity;

    public SearchButtonKeyListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.exoActivity = activity;
    }

    public SearchButtonKeyListener(M3uTvBoxIjkTvPlayerActivity activity) {
        this.ijkActivity = activity;
    }

    public SearchButtonKeyListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.vlcActivity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Other keys and the key release return false, so the system handles them as usual. Only
        // the press of DPAD_DOWN is used.
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        ListView channelList = null;
        if (exoActivity != null) {
            channelList = exoActivity.channelList;
        } else if (ijkActivity != null) {
            channelList = ijkActivity.channelList;
        } else if (vlcActivity != null) {
            channelList = vlcActivity.channelList;
        }
        // The event counts as handled only if the list really took the focus. Otherwise the false
        // result leaves the default focus move in place.
        return channelList != null && channelList.requestFocus();
    }
}
