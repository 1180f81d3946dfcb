/*
 * Handles the Volley response for one TV series. Fields of the JSON "info" object are copied into
 * public fields of TvSeriesOneActivity, with "n/a" when absent, and are then shown. The stages run
 * in order: field copy, cover image, text views, rating bar, and finally the last-watched episode
 * row with its progress. Each stage has its own try, so one failing stage does not stop the next;
 * a body that is not valid JSON skips all of them.
 */
package app.live;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.android.volley.Response;

import com.dalvaria.meplayerib4k.TvSeriesOneActivity;
import com.koringa.cloud.R;

import org.json.JSONObject;

public class TvSeriesInfoCallback implements Response.Listener {
  
    public final TvSeriesOneActivity activity;

    public TvSeriesInfoCallback(TvSeriesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object resultobject) {
        String result = (String) resultobject;
        try {
            JSONObject jsonObj = new JSONObject(result);
          try{
            JSONObject  seriesData = jsonObj.getJSONObject("info");
            // Each key lands in the activity field named on its line; for example, "cover" goes
            // into pendingSeasonKey and "rating" into pendingYoutubeId. The code below reads those
            // same fields, so changing a mapping means changing both places.
            if(seriesData.has("name")) activity.seriesKeyPrefix = seriesData.getString("name"); else activity.seriesKeyPrefix = "n/a";
            if(seriesData.has("cover")) activity.pendingSeasonKey = seriesData.getString("cover"); else activity.pendingSeasonKey = "n/a";
            if(seriesData.has("genre")) activity.pendingEpisodeKey = seriesData.getString("genre"); else activity.pendingEpisodeKey = "n/a";
            if(seriesData.has("plot")) activity.pendingSeriesTitle = seriesData.getString("plot"); else activity.pendingSeriesTitle = "n/a";
            if(seriesData.has("cast")) activity.pendingSeriesImage = seriesData.getString("cast"); else activity.pendingSeriesImage = "n/a";
            if(seriesData.has("rating")) activity.pendingYoutubeId = seriesData.getString("rating"); else activity.pendingYoutubeId = "n/a";
            if(seriesData.has("director")) activity.pendingReleaseDate = seriesData.getString("director"); else activity.pendingReleaseDate = "n/a";
            if(seriesData.has("releaseDate")) activity.pendingRating = seriesData.getString("releaseDate"); else activity.pendingRating = "n/a";

          } catch (Exception e) {
            e.printStackTrace();
          }
            // Only null or empty falls back to the bare placeholder. Any other string, including
            // "n/a", is passed to Glide as the load target, with the placeholder shown meanwhile.
            try {
                // Loading the cover image
                if (activity.pendingSeasonKey != null && !activity.pendingSeasonKey.isEmpty()) {
                    ((RequestBuilder<Drawable>) Glide.with(activity)
                            .load(activity.pendingSeasonKey)
                            .placeholder(R.drawable.placeholderblue1))
                            .into(activity.posterView);
                } else {
                    Glide.with(activity)
                            .load(Integer.valueOf(R.drawable.placeholderblue1))
                            .into(activity.posterView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        //Updating ui data
            activity.movieNameView.setText(activity.seriesKeyPrefix);
            // This response has no source for age or length, so both views are blanked, which also
            // clears any text left from an earlier load.
            activity.ageView.setText("");
            activity.genreView.setText(activity.pendingEpisodeKey);
        activity.yearView.setText(activity.pendingRating);
        activity.lengthView.setText("");
        activity.directorView.setText("" + activity.pendingReleaseDate);
        activity.actorsView.setText("" + activity.pendingSeriesImage);
        activity.descriptionView.setText(activity.pendingSeriesTitle);

        //Selecting rating
        try {
            Log.d("TvSeriesOneActivity", "onCreateView: " + activity.pendingYoutubeId);
            // The stored rating is halved, so "8" gives 4 stars. Null, empty, "null" or "N/A" give
            // 0, and any other non-numeric text is caught with the bar left unchanged.
            if (activity.pendingYoutubeId != null && !"null".equals(activity.pendingYoutubeId) && !activity.pendingYoutubeId.isEmpty()) {
                if (!activity.pendingYoutubeId.equalsIgnoreCase("N/A")) {
                    float stars = Float.parseFloat(activity.pendingYoutubeId);
                    stars = stars / 2;
                    Log.d("TvSeriesOneActivity", "onCreateView: " + stars);
                    activity.ratingBar.setRating(stars);
                } else {
                    activity.ratingBar.setRating(0);
                }
            } else {
                activity.ratingBar.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row is hidden and its bar reset first, so a series with no saved history shows
        // nothing and carries no stale progress.
        try {
            //Getting lastepisode infos
            activity.lastEpisodeLayout.setVisibility(View.GONE);
            activity.seriesProgressBar.setPadding(0, 0, 0, 0);
            activity.seriesProgressBar.setProgress(0);
            String lastEpisodeid = activity.episodeHelper.getLastSeason(activity.seriesKeyPrefix);
            String currentPos = activity.episodeHelper.getLastEpisode(activity.seriesKeyPrefix);
            if (lastEpisodeid != null && !lastEpisodeid.isEmpty() && currentPos != null && !currentPos.isEmpty()) {
                activity.lastEpisodeLayout.setVisibility(View.VISIBLE);
                try{
                    // Adding the char '0' to a String concatenates, which pads single digits:
                    // season "3" and episode "7" give "S03E07", while "12" stays "12". A
                    // non-numeric value throws and leaves the label unset while the row stays
                    // visible.
                    String episodeNum = "" + ((Integer.parseInt(lastEpisodeid) < 10) ? '0' + lastEpisodeid : lastEpisodeid);
                    String currentPosNum = "" + ((Integer.parseInt(currentPos) < 10) ? '0' + currentPos : currentPos);
                    activity.seasonEpisodeInfo.setText("S" + episodeNum + "E" + currentPosNum);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // The progress key joins the series name with the unpadded season and episode,
                    // so "Show", "3" and "7" give "Show37". It is matched exactly against the keys
                    // of progressStore.
                    String seriesIndex = activity.seriesKeyPrefix + lastEpisodeid + currentPos;
                    Log.d("TvSeriesOneActivity", "getView: " + seriesIndex);
                    if (activity.progressStore != null) {
                        if (activity.progressStore.getKeys().contains(seriesIndex)) {
                            long getPosition = Long.parseLong(activity.progressStore.getPosition(seriesIndex)) ;
                        long getDuration = Long.parseLong(activity.progressStore.getDuration(seriesIndex));
                            int progress = activity.progressCalculator.calculate(getPosition, getDuration);
                            activity.seriesProgressBar.setProgress(progress);
                        } else {
                            activity.seriesProgressBar.setProgress(0);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

}
