package com.dalvaria.meplayerib4k;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.core.common.util.locale.LocaleWrapper;
import app.live.core.storage.ProgressStore;

/**
 * What the movie players share. Each plays the "url" extra with its own player, from the position
 * saved under the "name" extra (from the start once that is the movie's end), and saves the
 * position there again when it leaves the screen, so that the details and browser screens show it
 * as progress. The player closes at the movie's end.
 */
public abstract class MoviePlayerActivity extends AppCompatActivity {
    public String url, name;
    public ProgressStore progressStore;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HomeActivity.hideSystemUi(this);
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        progressStore = new ProgressStore(this);
        String position = progressStore.getPosition(name), duration = progressStore.getDuration(name);
        // MoviesOneSingleActivity takes the movie played back from these on its return (request 99).
        MoviesOneSingleActivity.pendingIndex = getIntent().getIntExtra("mIndex", 0);
        MoviesOneSingleActivity.pendingStreamId = getIntent().getStringExtra("streamId");
        long start = position == null ? 0 : Long.parseLong(position);
        play(url, duration != null && start >= Long.parseLong(duration) ? 0 : start);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The duration is not known (<= 0) until the player has read the start of the file.
        long duration = getDuration();
        if (duration > 0) {
            progressStore.save(name, getPosition(), duration);
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /** Starts url at position (ms) in a view of the player's own, set as the content view. */
    public abstract void play(String url, long position);

    public abstract long getPosition();

    public abstract long getDuration();

    public abstract void release();
}
