package mic.app.gastosdiarios.ads;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import standin.AdNetwork;

public class RewardedManager {

    private static final String TAG = "REWARDED_MANAGER";
    private final Context context;
    private final OnFinishedListener listener;
    private AdNetwork.RewardedAd rewardedAd;

    public interface OnFinishedListener {
        void setFinished(boolean finished);
    }

    public RewardedManager(Context context, OnFinishedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads an ad for the unit id. The link is enabled in the accent color when one is loaded, and
     * stays disabled otherwise.
     */
    public void requestRewardedAd(int adUnitId, TextView watchVideoText, int accentColor) {
        rewardedAd = AdNetwork.load(context.getString(adUnitId));
        if (rewardedAd != null) {
            watchVideoText.setText(R.string.rewarded_watch_video);
            watchVideoText.setTextColor(accentColor);
            watchVideoText.setEnabled(true);
        } else {
            Log.i(TAG, "No rewarded ad loaded.");
            watchVideoText.setText(R.string.rewarded_not_available);
        }
    }

    /**
     * The listener is told whether the ad was watched to the end.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            listener.setFinished(rewardedAd.show());
        }
    }
}
