package app.shared.core.listeners;

import android.view.View;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

/** The search button of the TV-box live screens: opens the screen's search dialog. */
public class SearchButtonClickListener implements View.OnClickListener {
    public M3uTvBoxExoTvPlayerActivity exoActivity;

    public SearchButtonClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.exoActivity = activity;
    }

    @Override
    public void onClick(View view) {
        if (exoActivity != null) {
            exoActivity.showSearchDialog();
        }
    }
}
