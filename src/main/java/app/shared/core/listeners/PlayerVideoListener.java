package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.video.VideoListener;

/** Shows the size of the playing video as "W x H" on the live Exo screens. */
public class PlayerVideoListener implements VideoListener {
    public M3uTvBoxExoTvPlayerActivity boxActivity;
    public M3uClassicExoMobileActivity classicActivity;

    public PlayerVideoListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.boxActivity = activity;
    }

    public PlayerVideoListener(M3uClassicExoMobileActivity activity) {
        this.classicActivity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (boxActivity != null && boxActivity.channelResolutionText != null) {
            boxActivity.channelResolutionText.setText(width + " x " + height);
        }
        if (classicActivity != null) {
            classicActivity.channelResolution.setText(width + " x " + height);
        }
    }
}
