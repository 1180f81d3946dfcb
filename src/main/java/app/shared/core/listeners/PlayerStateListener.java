package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * The player events of the Exo live screens: the tracks of a new stream are listed, and a stream
 * that fails is played again after 4 s.
 */
public class PlayerStateListener implements Player.EventListener {
    public M3uClassicExoMobileActivity classicActivity;

    public PlayerStateListener(M3uClassicExoMobileActivity activity) {
        classicActivity = activity;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (classicActivity != null)
            classicActivity.loadTracks(classicActivity.trackSelector.getCurrentMappedTrackInfo());
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (classicActivity != null) {
            classicActivity.handler.removeCallbacks(classicActivity.replayTask);
            classicActivity.handler.postDelayed(classicActivity.replayTask, 4000);
        }
    }
}
