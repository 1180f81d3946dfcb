package app.shared.core.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

/** DPAD_DOWN on the search button of the TV-box live screens moves the focus to the channel list. */
public class SearchButtonKeyListener implements View.OnKeyListener {
    public M3uTvBoxExoTvPlayerActivity exoActivity;

    public SearchButtonKeyListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.exoActivity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        ListView channelList = null;
        if (exoActivity != null) {
            channelList = exoActivity.channelList;
        }
        return channelList != null && channelList.requestFocus();
    }
}
