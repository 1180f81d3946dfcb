/*
 * One listener class for the three TV-box live screens. The constructor used sets the only
 * non-null field, and the click asks that screen to open its search dialog.
 */
package app.shared.core.listeners;

import android.view.View;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

/** The search button of the TV-box live screens: opens the screen's search dialog. */
public class SearchButtonClickListener implements View.OnClickListener {
    public M3uTvBoxExoTvPlayerActivity exoActivity;
    public M3uTvBoxIjkTvPlayerActivity ijkActivity;
    public M3uTvBoxVlcTvPlayerActivity vlcActivity;

    public SearchButtonClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.exoActivity = activity;
    }

    public SearchButtonClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
        this.ijkActivity = activity;
    }

    public SearchButtonClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.vlcActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // Exo is tested first, then Ijk, then Vlc. Only one can be set, so the order never changes
        // which dialog opens.
        if (exoActivity != null) {
            exoActivity.showSearchDialog();
        } else if (ijkActivity != null) {
            ijkActivity.showSearchDialog();
        } else if (vlcActivity != null) {
            vlcActivity.showSearchDialog();
        }
    }
}
