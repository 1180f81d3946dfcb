/*
 * Item-click handler for the season picker. It reads the season number from the clicked row,
 * refills the activity's episode list from SeasonStore.seasonsInfo and tells the adapter to
 * redraw. All changes are made in place on the fields of the SeasonPickerHolder's activity.
 */
package app.live;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.live.model.SeasonInfo;

import com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity.SeasonPickerHolder;
import com.koringa.cloud.R;

public class SeasonClickListener2 implements AdapterView.OnItemClickListener {
  
    public final SeasonPickerHolder owner;

    public SeasonClickListener2(SeasonPickerHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
        try {
            Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");
            TextView seasonView = (TextView) selectedView.findViewById(R.id.season_number);
            // The season comes from the row's text, not from position or id: " 3 " trims to 3.
            // Non-numeric text throws before anything is cleared, so the previous season and its
            // list stay in place.
            owner.activity.selectedSeason = Integer.parseInt(seasonView.getText().toString().trim());
            owner.activity.seasonEpisodes.clear();
            SeasonInfo season = SeasonStore.seasonsInfo.get(owner.activity.selectedSeason);
            for (int e = 0; e < season.episodes.size(); e++) {
                owner.activity.seasonEpisodes.add(season.episodes.get(e));
            }
            owner.activity.episodeAdapter.notifyDataSetChanged();
            owner.activity.episodeListView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
