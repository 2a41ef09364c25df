/*
 * Robolectric tests for the unlicensed case. setUp leaves the licence unbought, so a camera click
 * opens a licence dialog whose watch-video link depends on whether AdNetwork has an ad, and the
 * dialog's benefits text opens ActivityLicensePurchase. Tests choose the ad with serveAdForTest,
 * and tearDown clears it because AdNetwork keeps it in a static field that would otherwise carry
 * into later tests.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.utils.PurchaseManager;
import standin.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    private ActivityMain activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(ActivityMain.class);
        // The camera feature is declared present, as in ActivityMainTest, so the click isn't
        // stopped by the no-camera message.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void tearDown() {
        AdNetwork.serveAdForTest(null);
    }

    /** Clicks the camera button and returns the licence dialog's watch-video link. */
    private TextView openLicenseDialog() {
        activity.findViewById(R.id.buttonCamera).performClick();
        // The licence dialog is the latest one shown after the camera click.
        return ShadowDialog.getLatestDialog().findViewById(R.id.textWatchVideo);
    }

    @Test
    public void licenseDialogOpensThePurchaseScreen() {
        TextView watchVideo = openLicenseDialog();
        // With no ad served, requestRewardedAd only changes the text, so the link keeps the
        // disabled state it starts with.
        assertFalse(watchVideo.isEnabled());
        assertEquals(activity.getString(R.string.rewarded_not_available), watchVideo.getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the benefits text closes the licence dialog and starts the purchase screen.
        dialog.findViewById(R.id.textBenefits).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ActivityLicensePurchase.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The earlier dialog was dismissed, so a dialog showing now proves the gallery button also
        // opened one while unlicensed.
        activity.findViewById(R.id.buttonGallery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void watchedAdLeadsToThePermissionCheck() {
        // An ad watched to the end: the link is enabled in the accent colour, and clicking it goes
        // on to the camera permission request as a licensed user would.
        AdNetwork.serveAdForTest(true);
        TextView watchVideo = openLicenseDialog();
        assertTrue(watchVideo.isEnabled());
        assertEquals(ContextCompat.getColor(activity, R.color.accent), watchVideo.getCurrentTextColor());

        watchVideo.performClick();
        assertEquals(CapturePhotos.REQUEST_PERMISSION_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void adNotWatchedToTheEndShowsANotice() {
        // An ad not watched to the end: clicking the link shows rewarded_not_seen_2 and requests
        // no permission.
        AdNetwork.serveAdForTest(false);
        openLicenseDialog().performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        assertEquals(activity.getString(R.string.rewarded_not_seen_2), message.getText().toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void purchaseStandInAnswersUnpaid() {
        // BillingStore.purchase returns false, so the screen shows purchase_not_completed and the
        // licence stays unbought.
        ActivityLicensePurchase purchase = Robolectric.setupActivity(ActivityLicensePurchase.class);
        purchase.findViewById(R.id.buttonBuy).performClick();
        TextView offer = purchase.findViewById(R.id.textOffer);
        assertEquals(purchase.getString(R.string.purchase_not_completed), offer.getText().toString());
        assertFalse(new PurchaseManager(purchase).isLicensed());
    }
}
