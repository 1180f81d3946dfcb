package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.ExoMobileChannelsActivity;
import com.google.android.exoplayer2.video.VideoListener;

/** Writes the video size, "width x height", into the Exo live screens' resolution label. */
public class PlayerVideoListener implements VideoListener {
    public ExoMobileChannelsActivity mobileChannelsActivity;

    public PlayerVideoListener(ExoMobileChannelsActivity activity) {
        this.mobileChannelsActivity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (mobileChannelsActivity != null && mobileChannelsActivity.channelResolutionView != null) {
            mobileChannelsActivity.channelResolutionView.setText(width + " x " + height);
        }
    }
}
