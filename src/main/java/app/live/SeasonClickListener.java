/*
 * Reacts to a tap on a season row by reading the season number shown in that row, storing it on
 * the detail activity, and refilling that activity's episode list with the repository's episodes
 * for that season. It then notifies either the TV or the phone episode adapter, matching the
 * layout the device check selects, so the list redraws.
 */
package app.live;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.live.model.SeasonInfo;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.TvSeriesM3uDetailActivity;
import com.koringa.cloud.R;

public class SeasonClickListener implements AdapterView.OnItemClickListener {

    public final TvSeriesM3uDetailActivity.SeriesLoader loader;
    public final UiModeManager uiModeManager;

    public SeasonClickListener(TvSeriesM3uDetailActivity.SeriesLoader loader, UiModeManager uiModeManager) {
        this.loader = loader;
        this.uiModeManager = uiModeManager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            TextView seasonView = (TextView) view.findViewById(R.id.season_number);
            // The number comes from the row's displayed text, not from position. Text that is not
            // an integer throws into the catch before the episode list is cleared, so the old
            // episodes stay.
            loader.detailActivity.seasonNumber = Integer.parseInt(seasonView.getText().toString().trim());
            loader.detailActivity.episodeList.clear();
            SeasonInfo season = ChannelRepository.seasons.get(loader.detailActivity.seasonNumber);
            for (int i = 0; i < season.episodes.size(); i++) {
                loader.detailActivity.episodeList.add(season.episodes.get(i));
            }
            if (HomeActivity.isTvDevice(uiModeManager, loader.detailActivity.displayMetrics.densityDpi)) {
                loader.detailActivity.tvEpisodeAdapter.notifyDataSetChanged();
            } else {
                loader.detailActivity.episodeAdapter.notifyDataSetChanged();
            }
            loader.detailActivity.episodeListView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
