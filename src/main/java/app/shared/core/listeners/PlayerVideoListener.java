package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.video.VideoListener;

/** Writes the size of the playing video, "W x H", into the Exo live screens' resolution label. */
public class PlayerVideoListener implements VideoListener {
    public M3uClassicExoMobileActivity classicActivity;

    public PlayerVideoListener(M3uClassicExoMobileActivity activity) {
        classicActivity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (classicActivity != null)
            classicActivity.channelResolution.setText(width + " x " + height);
    }
}
