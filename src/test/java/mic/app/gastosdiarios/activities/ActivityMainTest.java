/*
 * Robolectric tests that drive ActivityMain through its buttons and through the results of the
 * activities it starts, checking how CapturePhotos fills, shows, rotates, deletes and saves
 * photos. setUp marks the licence bought, declares a camera feature and an app that answers
 * ACTION_IMAGE_CAPTURE, then starts the activity. Each test grants or withholds permissions and
 * plays the camera or picker by answering the intent that was started. Helpers write 4 x 4 JPEGs,
 * so a shown photo can be told apart from the larger placeholder by its width.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.MediaStoreManager;
import mic.app.gastosdiarios.models.ModelPhoto;
import mic.app.gastosdiarios.utils.PurchaseManager;
import standin.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Listed in the order CapturePhotos requests them, so index 0 of any result array is the
     * CAMERA answer that ActivityMain reads.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityMain activity;
    /**
     * The activity's resolver; gallery rows are inserted and saved photos queried through it.
     */
    private ContentResolver resolver;

    /** A fragment that joins CapturePhotos through its fragment constructor. */
    public static class PhotoFragment extends Fragment {
        CapturePhotos capturePhotos;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created in onCreate because requireActivity needs the fragment attached; the test
            // calls setPhotoViews itself afterwards.
            capturePhotos = new CapturePhotos(requireActivity(), this);
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache, and each test has a new files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // With the licence marked bought, a camera click goes to the permission check;
        // LicenseTest, which leaves it unbought, gets the licence dialog instead.
        BillingStore.setPurchasedForTest(PurchaseManager.PRODUCT_LICENSE, true);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Without this feature a camera click only shows message_information_15, as the end of
        // checksBeforeTheCamera shows.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        // Gives ACTION_IMAGE_CAPTURE an activity that resolves, so the capture intent can be
        // started.
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // setupActivity runs onCreate through onResume, so the button listeners exist before any
        // test clicks.
        activity = Robolectric.setupActivity(ActivityMain.class);
        resolver = activity.getContentResolver();
    }

    @After
    public void tearDown() {
        // BillingStore keeps purchases in a static set, so the flag is cleared here or it would
        // carry into later tests in the same JVM.
        BillingStore.setPurchasedForTest(PurchaseManager.PRODUCT_LICENSE, false);
    }

    /** Writes a 4 x 4 photo; the placeholder is larger. */
    private static void writeJpeg(OutputStream output) throws IOException {
        // The stream is closed here, so each caller passes a stream of its own.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        output.close();
    }

    /** Runs trigger, answers the camera intent it starts by writing its output file, and returns that file. */
    private File takePhoto(Runnable trigger) throws IOException {
        trigger.run();
        // Takes the earliest started-for-result intent not yet read, so trigger must have started
        // the capture intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("mic.app.gastosdiarios.provider", output.getAuthority());
        // The file is placed in the temporary folder under the output URI's last segment, which is
        // where CapturePhotos looks for it.
        File file = new File(new FileManager(activity).getFolderTemporary(), output.getLastPathSegment());
        // Writing the file plays the camera app, which fills EXTRA_OUTPUT before returning
        // RESULT_OK.
        writeJpeg(new FileOutputStream(file));
        // receiveResult delivers the result under the request code of the started intent,
        // REQUEST_CAMERA, so ActivityMain calls attendImageFromCamera; data is null because the
        // photo is in the file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return file;
    }

    private Uri insertGalleryPhoto() throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // The inserted row gets a file path in its DATA column, which
        // pickPhotoCopiesItIntoTheTemporaryFolder reads back with getPath.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeJpeg(resolver.openOutputStream(uri));
        return uri;
    }

    /** Chooses a photo and answers the picker with uri. */
    private void pick(Uri uri) {
        activity.findViewById(R.id.buttonGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's answer carries the chosen URI as the intent's data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void clickCamera() {
        activity.findViewById(R.id.buttonCamera).performClick();
    }

    private ImageView slot(int id) {
        return activity.findViewById(id);
    }

    private String latestDialogText(int id) {
        // getLatestDialog is the last dialog shown, so this reads the newest message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void assertShowsPhoto(int id) {
        assertEquals(View.VISIBLE, slot(id).getVisibility());
        // A width of 4 proves the written photo is shown and not the placeholder.
        assertEquals(4, ((BitmapDrawable) slot(id).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void startHidesTheSlots() {
        // With no photos the container of the slots is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPhotos).getVisibility());
        assertEquals(R.id.imageView03, slot(R.id.imageView03).getId());
        assertTrue(activity.findViewById(R.id.buttonSave).hasOnClickListeners());
    }

    @Test
    public void takePhotoShowsItInTheFirstSlot() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        takePhoto(this::clickCamera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPhotos).getVisibility());
        assertShowsPhoto(R.id.imageView01);
        // One photo fills only the first slot; the second stays hidden.
        assertEquals(View.GONE, slot(R.id.imageView02).getVisibility());
    }

    @Test
    public void takePhotoThroughFragmentLaunchers() throws IOException {
        PhotoFragment fragment = new PhotoFragment();
        // commitNow runs the fragment's onCreate at once, so fragment.capturePhotos is set on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photos").commitNow();
        fragment.capturePhotos.setPhotoViews(activity.findViewById(android.R.id.content));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // The capture intent is still read from the activity's record, so the fragment path starts
        // it through the same activity.
        takePhoto(fragment.capturePhotos::takePhotoFromCamera);
        assertShowsPhoto(R.id.imageView01);
    }

    @Test
    public void checksBeforeTheCamera() {
        // With no permission granted, the click asks for both permissions under
        // REQUEST_PERMISSION_CAMERA.
        clickCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CapturePhotos.REQUEST_PERMISSION_CAMERA, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        int denied = PackageManager.PERMISSION_DENIED;
        // Both denied: the permission dialog shows message_permission_camera.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{denied, denied});
        assertEquals(activity.getString(R.string.message_permission_camera), latestDialogText(R.id.textMessage));
        int granted = PackageManager.PERMISSION_GRANTED;
        // Camera granted and storage denied still starts capture, because only the first result is
        // checked.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{granted, denied});
        assertEquals(CapturePhotos.REQUEST_CAMERA, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Uri uri = Uri.fromFile(new File("photo.jpg"));
        // With three photos set, a further camera click shows message_information_16 instead of
        // starting capture.
        activity.capturePhotos.setPhotos(new ArrayList<>(Collections.nCopies(3, new ModelPhoto("photo.jpg", uri))));
        clickCamera();
        assertEquals(activity.getString(R.string.message_information_16), latestDialogText(R.id.textMessage));

        // The list still holds three photos, yet message_information_15 is shown, so the
        // camera-feature check runs before the photo-count check.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        clickCamera();
        assertEquals(activity.getString(R.string.message_information_15), latestDialogText(R.id.textMessage));
    }

    @Test
    public void pickPhotoCopiesItIntoTheTemporaryFolder() throws IOException {
        Uri uri = insertGalleryPhoto();
        // The source path comes from the row's DATA column; its length is compared with the copy's
        // below.
        File source = new File(new MediaStoreManager(activity).getPath(uri));

        pick(uri);
        File[] copies = new FileManager(activity).getFolderTemporary().listFiles();
        assertEquals(1, copies.length);
        // Equal lengths show the picked photo was copied byte for byte into the temporary folder.
        assertEquals(source.length(), copies[0].length());
        assertShowsPhoto(R.id.imageView01);

        // With the source file deleted but its row left, a second pick toasts
        // message_attention_13, a newline and the file name, and no second slot is filled.
        source.delete();
        pick(uri);
        String missing = activity.getString(R.string.message_attention_13) + "\n" + source.getName();
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, slot(R.id.imageView02).getVisibility());
    }

    @Test
    public void viewRotateAndDeleteAPhoto() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        File file = takePhoto(this::clickCamera);
        slot(R.id.imageView01).performClick();
        // Runs work posted to the main looper, so the viewer dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(file.getName(), latestDialogText(R.id.textFileName));
        ImageView photoView = dialog.findViewById(R.id.photoView);
        assertEquals(4, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth());
        // Each rotate click adds 90 degrees and wraps: 90, 180, then 270 shown as -90, then back
        // to 0.
        for (float degrees : new float[]{90, 180, -90, 0}) {
            dialog.findViewById(R.id.imageRotate).performClick();
            assertEquals(degrees, photoView.getRotation(), 0);
        }

        // Delete removes the temporary file and closes the viewer; with no photo left the
        // container is hidden again.
        dialog.findViewById(R.id.buttonDelete).performClick();
        assertFalse(file.exists());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPhotos).getVisibility());
    }

    @Test
    public void saveInsertsIntoThePicturesFolderAndClears() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        File file = takePhoto(this::clickCamera);
        activity.findViewById(R.id.buttonSave).performClick();

        // With one photo, getPhotoNames gives just its name, and the temporary file is gone after
        // saving.
        assertEquals(file.getName(), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPhotos).getVisibility());
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.RELATIVE_PATH}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{file.getName()}, null)) {
            assertTrue(cursor.moveToFirst());
            // RELATIVE_PATH is stored with a trailing slash, so it is getPathFolderPictures plus
            // "/".
            assertEquals(new FileManager(activity).getPathFolderPictures() + "/", cursor.getString(0));
        }
    }

    @Test
    public void existingPhotosLoadByNameOrUri() throws IOException {
        // Three cases: a file in the pictures folder is loaded by its name, a name with no file
        // gets the image_not_found drawable, and a content URI is loaded through the URI.
        File saved = new File(new FileManager(activity).getFolderPictures(), "saved.jpg");
        writeJpeg(new FileOutputStream(saved));
        activity.capturePhotos.setPhotos(new ArrayList<>(Arrays.asList(
                new ModelPhoto("saved.jpg", Uri.fromFile(saved)),
                new ModelPhoto("lost.jpg", Uri.fromFile(new File("lost.jpg"))),
                new ModelPhoto("gallery.jpg", insertGalleryPhoto()))));
        activity.capturePhotos.loadPhotos();

        assertShowsPhoto(R.id.imageView01);
        // getCreatedFromResId identifies which resource the slot's drawable came from.
        assertEquals(R.drawable.image_not_found, shadowOf(slot(R.id.imageView02).getDrawable()).getCreatedFromResId());
        assertShowsPhoto(R.id.imageView03);
    }
}
