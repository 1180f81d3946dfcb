/*
 * Handles the Volley response for one movie. The body is parsed as JSON, and each field of its
 * "info" object is copied into a public field of the owning MoviesOneActivity, with "n/a" when the
 * key is absent. Those fields then drive the screen: saved playback progress for
 * activity.selectedMovieName is shown or hidden, the poster is loaded through Glide, the text
 * views are filled and the rating bar is set. Each stage has its own try, so a failure in one does
 * not stop the later ones; a body that is not valid JSON skips all of them.
 */
package app.live;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.android.volley.Response;

import com.dalvaria.meplayerib4k.MoviesOneActivity;
import com.koringa.cloud.R;

import org.json.JSONObject;

public class MovieInfoCallback implements Response.Listener {
  
    /**
     * The screen whose public fields this callback both writes and reads; the callback keeps no
     * state of its own.
     */
    public final MoviesOneActivity activity;

    public MovieInfoCallback(MoviesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object resultobject) {
        // The raw Listener passes Object, so the body must be a String. The cast sits outside the
        // try, so any other type throws out of onResponse.
        String result = (String) resultobject;
        try {
            JSONObject jsonObj = new JSONObject(result);
            try {
              // A missing or non-object "info" throws here and skips every assignment below. The
              // activity fields then keep whatever they held before, and the UI code further down
              // displays those values.
              JSONObject movieData = jsonObj.getJSONObject("info");
              if (movieData.has("movie_image")) activity.movieImageUrl = movieData.getString("movie_image"); else activity.movieImageUrl = "n/a";
              if (movieData.has("genre")) activity.genreValue = movieData.getString("genre"); else activity.genreValue = "n/a";
              if (movieData.has("plot")) activity.plotValue = movieData.getString("plot"); else activity.plotValue = "n/a";
              if (movieData.has("cast")) activity.castValue = movieData.getString("cast"); else activity.castValue = "n/a";
              if (movieData.has("rating")) activity.ratingValue = movieData.getString("rating"); else activity.ratingValue = "n/a";
              if (movieData.has("director")) activity.directorValue = movieData.getString("director"); else activity.directorValue = "n/a";
              if (movieData.has("releasedate")) activity.releaseDateValue = movieData.getString("releasedate"); else activity.releaseDateValue = "n/a";
              if (movieData.has("duration")) activity.durationValue = movieData.getString("duration"); else activity.durationValue = "n/a";
              // The "age" value is kept in unusedValue, which still feeds ageText further down.
              if (movieData.has("age")) activity.unusedValue = movieData.getString("age"); else activity.unusedValue = "n/a";
            } catch (Exception e) {
              e.printStackTrace();
            }
            try {
                // Showing saved playback progress
                if (activity.progressStore != null) {
                    if (activity.progressStore.getKeys().contains(activity.selectedMovieName)) {
                        // Position and duration are stored as strings. A non-numeric entry throws,
                        // is caught below, and leaves the bar and layout as they were.
                        long getPosition = Long.parseLong(activity.progressStore.getPosition(activity.selectedMovieName)) ;
                        long getDuration = Long.parseLong(activity.progressStore.getDuration(activity.selectedMovieName)) ;
                        int progress = activity.progressCalculator.calculate(getPosition, getDuration);
                        activity.progressBar.setProgress(progress);
                        activity.progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.progressBar.setProgress(0);
                        activity.progressLayout.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty URLs, and "n/a" (set above when the key is missing), go straight to the
            // placeholder drawable; a real URL shows that same drawable while it loads.
            try {
                // Loading the poster image
                if (activity.movieImageUrl != null && !activity.movieImageUrl.isEmpty() && !activity.movieImageUrl.equalsIgnoreCase("n/a")) {
                    ((RequestBuilder<Drawable>) Glide.with(activity)
                            .load(activity.movieImageUrl)
                            .placeholder(R.drawable.placeholderblue1))
                            .into(activity.posterImage);
                } else {
                    Glide.with(activity)
                            .load(Integer.valueOf(R.drawable.placeholderblue1))
                            .into(activity.posterImage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        //Updating ui data
        activity.movieNameText.setText(activity.selectedMovieName);
          activity.ageText.setText(""+activity.unusedValue);
        activity.genreText.setText(activity.genreValue);
        activity.yearText.setText(activity.releaseDateValue);
        activity.lengthText.setText(activity.durationValue);
        activity.directorText.setText("" + activity.directorValue);
        activity.actorsText.setText("" + activity.castValue);
        activity.descriptionText.setText(activity.plotValue);

        //Selecting rating
        try {
            Log.d("MoviesOneActivity", "onCreateView: " + activity.ratingValue);
            // The bar shows half the stored rating, so "7.4" becomes 3.7 stars. Null, empty, the
            // literal "null" or "N/A" give 0. Any other non-numeric text throws
            // NumberFormatException, which is caught and leaves the bar unchanged.
            if (activity.ratingValue != null && !activity.ratingValue.equals("null") && !activity.ratingValue.isEmpty()) {

                if (!activity.ratingValue.equalsIgnoreCase("N/A")) {
                    float stars = Float.parseFloat(activity.ratingValue);
                    stars = stars / 2;
                    Log.d("MoviesOneActivity", "onCreateView: " + stars);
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
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

}
