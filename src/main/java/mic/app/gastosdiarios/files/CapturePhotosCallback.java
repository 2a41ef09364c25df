/*
 * Routes results back to CapturePhotos from one class that serves two roles. As the rewarded-ad
 * finish listener it forwards to onRewardedFinished. As the activity-result callback, actionId
 * decides which handler receives the result and what type the raw result is cast to.
 */
package mic.app.gastosdiarios.files;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import mic.app.gastosdiarios.ads.RewardedManager;

public final class CapturePhotosCallback implements RewardedManager.OnFinishedListener, ActivityResultCallback {
    public final int actionId;
    public final CapturePhotos target;

    public CapturePhotosCallback(CapturePhotos target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void setFinished(boolean finished) {
        target.onRewardedFinished(finished);
    }

    @Override
    public void onActivityResult(Object result) {
        // Each cast must match its launcher's contract: Boolean for RequestPermission,
        // ActivityResult for StartActivityForResult and Uri for PickVisualMedia. Id 6 reaches the
        // default branch.
        switch (actionId) {
            case 1: target.onCameraPermissionResultFragment((Boolean) result);
            break;
            case 2: target.onCameraResultFragment((ActivityResult) result);
            break;
            case 3: target.onPhotoPickedFragment((Uri) result);
            break;
            case 4: target.onCameraPermissionResultActivity((Boolean) result);
            break;
            case 5: target.onCameraResultActivity((ActivityResult) result);
            break;
            default: target.onPhotoPickedActivity((Uri) result);
            break;
        }
    }
}
