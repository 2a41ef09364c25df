/*
 * Keeps a list of photos attached to a record and mirrors it into three thumbnail views. Photos
 * arrive in one of two ways: the camera writes into a timestamped file in the temporary folder, or
 * the system photo picker supplies an image that is copied into that folder under a timestamped
 * name. Both routes add a ModelPhoto to the shared photos list and then call loadPhotos. The
 * result launchers are registered in the constructors through CapturePhotosCallback, so an
 * instance must be built early in the host's lifecycle. setPhotoViews must run before any method
 * that touches the thumbnails, and saveTempPhotos later moves the temporary files into the
 * pictures folder.
 */
package mic.app.gastosdiarios.files;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.models.ModelPhoto;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";
    /**
     * Request code for the activity path's startActivityForResult. It is also passed to the
     * permission dialog when camera access is denied.
     */
    public static final int REQUEST_CAMERA = 1001;
    /**
     * Request code used only when there is no fragment and permissions are requested directly from
     * the activity.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1003;
    private final Context context;
    private final Functions functions;
    private final FileManager fileManager;
    private final MediaStoreManager mediaStoreManager;
    private final PurchaseManager purchaseManager;
    private ActivityResultLauncher<Intent> requestPhotoFromCamera;
    private ActivityResultLauncher<PickVisualMediaRequest> requestPhotoPicker;
    private ActivityResultLauncher<String> requestPermissionCamera;
    private final CustomDialog customDialog;
    private final Activity activity;
    /**
     * Its order defines the thumbnail slots: entry 0 goes to imageView01, entry 1 to imageView02
     * and entry 2 to imageView03. setPhotos replaces this reference with the caller's list, so
     * later adds and removes change that list too.
     */
    private List<ModelPhoto> photos = new ArrayList<>();
    private ImageView imageView01, imageView02, imageView03;
    private LinearLayout layoutPhotos;
    /**
     * Set in dispatchIntentCamera just before the camera is launched, then read and reset to null
     * in attendImageFromCamera.
     */
    private File fileFromCamera;
    /**
     * Index into the rotation angles of the open photo dialog, kept between 0 and 3.
     */
    private int rotate = 0;
    /**
     * Set only by the fragment constructor. When it is null, requestCameraPermissions and
     * dispatchIntentCamera take the activity-based route instead of the registered launchers.
     */
    private Fragment fragment;


    /**
     * The cast requires context to be an Activity. AndroidX only accepts registerForActivityResult
     * before the fragment reaches STARTED, so this constructor has to run during the fragment's
     * creation.
     */
    public CapturePhotos(Context context, Fragment fragment) {
        this.activity = (Activity) context;
        this.fragment = fragment;
        this.context = context;
        this.customDialog = new CustomDialog(context);
        this.fileManager = new FileManager(context);
        this.functions = new Functions(context);
        this.mediaStoreManager = new MediaStoreManager(context);
        this.purchaseManager = new PurchaseManager(context);

        setForFragment(fragment);
    }

    /**
     * Leaves fragment null, which sends permission and camera requests through the activity.
     */
    public CapturePhotos(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
        this.customDialog = new CustomDialog(context);
        this.fileManager = new FileManager(context);
        this.functions = new Functions(context);
        this.mediaStoreManager = new MediaStoreManager(context);
        this.purchaseManager = new PurchaseManager(context);

        setForActivity(activity);
    }

    /**
     * Callback ids 4, 5 and 6 make CapturePhotosCallback route the results to the three handlers
     * ending in Activity.
     */
    private void setForActivity(AppCompatActivity activity) {
        this.requestPermissionCamera = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new CapturePhotosCallback(this, 4));

        this.requestPhotoFromCamera = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CapturePhotosCallback(this, 5));

        this.requestPhotoPicker = activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new CapturePhotosCallback(this, 6));
    }

    /**
     * Callback ids 1, 2 and 3 route the results to the handlers ending in Fragment.
     */
    private void setForFragment(Fragment fragment) {
        this.requestPermissionCamera = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new CapturePhotosCallback(this, 1));

        this.requestPhotoFromCamera = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CapturePhotosCallback(this, 2));

        this.requestPhotoPicker = fragment.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new CapturePhotosCallback(this, 3));
    }

    /**
     * A grant goes straight to the camera. A denial shows the permission dialog with
     * REQUEST_CAMERA as its code.
     */
    void onCameraPermissionResultActivity(Boolean isGranted) {
        if (isGranted) {
            dispatchIntentCamera();
        } else {
            customDialog.showDialogPermission(REQUEST_CAMERA);
        }
    }

    /**
     * Behaves the same as onCameraPermissionResultActivity. The two are reached from different
     * callback ids.
     */
    void onCameraPermissionResultFragment(Boolean isGranted) {
        if (isGranted) {
            dispatchIntentCamera();
        } else {
            customDialog.showDialogPermission(REQUEST_CAMERA);
        }
    }

    /**
     * The licence dialog is dismissed before the ad starts, so it is not left behind the ad.
     */
    private static void onWatchRewardedAdClick(Dialog dialog, RewardedManager admobAds, View view) {
        dialog.dismiss();
        admobAds.showRewardedAd();
    }

    /**
     * Reached through CapturePhotosCallback.setFinished. A fully watched ad goes straight to the
     * permission check and skips the licence and three-photo checks in takePhotoFromCamera.
     */
    void onRewardedFinished(boolean finished) {
        if (finished) {
            verifyCameraPermissions();
        } else {
            customDialog.showDialog(
                    R.string.rewarded_not_seen_2,
                    "",
                    R.layout.dialog_information
            );
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled capture, only shows its code in a
     * toast. Nothing is added to the list.
     */
    void onCameraResultActivity(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            attendImageFromCamera();
        } else {
            showToast("result.getResultCode(): " + result.getResultCode());
        }
    }

    void onCameraResultFragment(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            attendImageFromCamera();
        } else {
            showToast("result.getResultCode(): " + result.getResultCode());
        }
    }

    /**
     * The picker delivers null when the user closes it without choosing an image.
     */
    void onPhotoPickedActivity(Uri uri) {
        if (uri != null) {
            Log.i(TAG, "Selected URI: " + uri);
            savePhotoFromGallery(uri);

        } else {
            Log.i(TAG, "User not selected any file.");
        }
    }

    void onPhotoPickedFragment(Uri uri) {
        if (uri != null) {
            Log.i(TAG, "Selected URI: " + uri);
            savePhotoFromGallery(uri);

        } else {
            Log.i(TAG, "User not selected any file.");
        }
    }

    /**
     * The camera opens only when both CAMERA and WRITE_EXTERNAL_STORAGE are already granted.
     * Missing either one triggers a request.
     */
    private void verifyCameraPermissions() {
        if (hasPermission(Manifest.permission.CAMERA)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dispatchIntentCamera();
        } else {
            requestCameraPermissions();
        }
    }

    /**
     * Checks run in a fixed order: camera hardware, then licence, then the photo count, then
     * permissions. Without a licence the user gets the licence dialog, where a rewarded ad can
     * unlock a single capture.
     */
    public void takePhotoFromCamera() {
        Log.i(TAG, "takePhotoFromCamera()");
        if (!hasCamera()) {
            customDialog.showDialog(
                    R.string.message_information_15,
                    "",
                    R.layout.dialog_information
            );

        } else if (purchaseManager.isLicensed()) {

            // Three is the number of thumbnail slots, so a fourth capture is refused here.
            if (photos.size() >= 3) {
                customDialog.showDialog(
                        R.string.message_information_16,
                        "",
                        R.layout.dialog_information
                );

            } else {
                verifyCameraPermissions();
            }

        } else {
            showDialogLicenseRequired();
        }
    }

    @SuppressLint("InlinedApi")
    private boolean hasCamera() {
        boolean hasFeature = false;
        PackageManager manager = context.getPackageManager();
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            hasFeature = true;
        }

        return hasFeature;
    }

    private boolean hasPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The fragment path asks only for CAMERA through its launcher, and the answer comes back to
     * onCameraPermissionResultFragment. The activity path asks for both permissions through the
     * framework, and the answer is delivered to the host activity's onRequestPermissionsResult
     * under REQUEST_PERMISSION_CAMERA.
     */
    private void requestCameraPermissions() {
        if (activity != null) {
            String cameraPermission = Manifest.permission.CAMERA;
            String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] permissions = new String[]{cameraPermission, writePermission};

            if (fragment != null) {
                requestPermissionCamera.launch(cameraPermission);
            } else {
                activity.requestPermissions(permissions, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Requires setPhotoViews to have run first, because layoutPhotos and the image views are null
     * until then.
     */
    public void clearPhotos() {
        photos.clear();
        layoutPhotos.setVisibility(GONE);

        List<ImageView> listImageView = Arrays.asList(imageView01, imageView02, imageView03);
        clear(listImageView);
    }

    /**
     * Resource id 0 removes the drawable, and the scale type is restored in case a view was
     * changed.
     */
    private void clear(List<ImageView> listImageView) {
        for (ImageView imageView : listImageView) {
            imageView.setImageResource(0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String createTimeStamp() {
        String format = "yyyyMMdd_HHmmss";
        String imageFileName = new SimpleDateFormat(format).format(new Date());
        return imageFileName + ".jpg";
    }

    /**
     * Only the copy in the temporary folder is deleted, not a file already in the pictures folder.
     * Removing the entry shifts later photos down one slot: deleting index 0 of three photos moves
     * the former second photo into slot 0.
     */
    private void deleteTempImage(int index) {
        ModelPhoto photo = photos.get(index);
        if (photo.getName() != null) {
            File tempFile = getTempJPG(photo.getName());
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        photos.remove(index);
    }

    /**
     * Creates the target file in the temporary folder and wraps it in a FileProvider content Uri.
     * That Uri is passed as EXTRA_OUTPUT, so the camera app writes the full-size image into the
     * file instead of returning a thumbnail.
     */
    public void dispatchIntentCamera() {
        Log.i(TAG, "dispatchIntentCamera()");

        if (activity != null) {

            // Ignore exposing file uri exception
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
            boolean canTakePhoto = intentTakePhoto.resolveActivity(context.getPackageManager()) != null;

            if (canTakePhoto) {
                String imageFileName = createTimeStamp();
                fileFromCamera = new File(fileManager.getFolderTemporary(), imageFileName);
                String authority = "mic.app.gastosdiarios.provider";
                // The authority has to match the provider declared in the app manifest, otherwise
                // getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(context, authority, fileFromCamera);

                Log.i(TAG, "Uri: " + imageUri);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                if (fragment != null) {
                    requestPhotoFromCamera.launch(intentTakePhoto);
                } else {
                    // On this path the result arrives in the host activity's onActivityResult
                    // under REQUEST_CAMERA, not through the registered launcher.
                    activity.startActivityForResult(intentTakePhoto, REQUEST_CAMERA);
                }
            } else {
                showToast("intentTakePhoto.resolveActivity(context.getPackageManager()) == null");
            }
        } else {
            showToast("activity is null");
        }
    }

    /**
     * Records the captured file by its timestamp name, which loadPhotoView and saveTempPhotos
     * later use to find it in the temporary folder.
     */
    public void attendImageFromCamera() {
        Log.i(TAG, "attendImageFromCamera()");

        try {
            // get output Uri from camera
            Uri uri = Uri.fromFile(fileFromCamera);
            photos.add(new ModelPhoto(fileFromCamera.getName(), uri));

            // Resetting the field means each capture file is added at most once. Calling again
            // without a new capture fails on the null file, and the catch below reports it in a
            // toast.
            fileFromCamera = null;

            loadPhotos();

        } catch (RuntimeException exception) {
            showToast("attendImageFromCamera() " + exception.getMessage());
        }
    }

    /**
     * Names are collected in list order, so their position in the joined string matches the
     * thumbnail slots.
     */
    public String getPhotoNames() {
        Log.i(TAG, "getPhotoNames()");
        ArrayList<String> list = new ArrayList<>();
        for (ModelPhoto photo : photos) {
            String photoName = photo.getName();
            list.add(photoName);
        }

        return functions.listToString(list);
    }

    /**
     * All three slots are cleared and hidden first, then only the slots that have a photo are
     * filled and shown again, so slots left over from a removed photo disappear.
     */
    public void loadPhotos() {
        Log.i(TAG, "loadPhotos()");

        int index = 0;
        List<ImageView> listImageView = Arrays.asList(imageView01, imageView02, imageView03);
        clear(listImageView);

        for (ImageView ignored : listImageView) {
            listImageView.get(index).setVisibility(GONE);

            ModelPhoto photo;
            // index is incremented before the comparison. Slot k, counting from 1, shows photo k-1
            // only when the list holds at least k photos. For example, with two photos slots 1 and
            // 2 are shown and slot 3 stays hidden.
            if (photos.size() >= ++index) {
                photo = photos.get(index - 1);

            } else {
                continue;
            }

            ImageView imageView = listImageView.get(index - 1);
            loadPhotoView(photo, imageView);
            listImageView.get(index - 1).setVisibility(VISIBLE);
        }

        // The container is hidden when there are no photos, so no empty strip of thumbnails is
        // shown.
        if (photos.isEmpty()) {
            layoutPhotos.setVisibility(GONE);

        } else {
            layoutPhotos.setVisibility(VISIBLE);
        }
    }

    /**
     * Picker photos are decoded from their stored Uri. Other photos are looked up by name, first
     * in the temporary folder and then in the pictures folder. If nothing decodes, the view shows
     * the image_not_found drawable.
     */
    private void loadPhotoView(ModelPhoto photo, ImageView imageView) {
        Bitmap image = null;

        if (photo.isFromGallery()) {
            if (photo.getUri() != null) {
                Uri uri = photo.getUri();
                Log.i(TAG, "uri: " + uri);
                image = mediaStoreManager.getBitmap(uri);
            }

        } else {
            if (photo.getName() != null) {
                File tempFile = getTempJPG(photo.getName());
                File file = new File(fileManager.getFolderPictures(), photo.getName());
                // An unsaved photo exists only in the temporary folder. Once saveTempPhotos has
                // deleted that copy, the pictures folder is checked instead.
                if (tempFile.exists()) {
                    image = mediaStoreManager.getBitmap(Uri.fromFile(tempFile));
                    Log.i(TAG, "path: " + tempFile.getPath());

                } else if (file.exists()) {
                    image = mediaStoreManager.getBitmap(Uri.fromFile(file));
                    Log.i(TAG, "path: " + file.getPath());

                } else {
                    Log.i(TAG, "Not found: " + tempFile.getPath());
                    Log.i(TAG, "Not found: " + file.getPath());
                }
            }
        }

        if (image == null) {
            imageView.setImageResource(R.drawable.image_not_found);

        } else {
            imageView.setImageBitmap(image);
        }
    }

    /**
     * The copy is stored under a new timestamp name rather than the source name, so saveTempPhotos
     * finds it in the temporary folder like a camera photo. The picker Uri is kept alongside it
     * for display.
     */
    public void savePhotoFromGallery(Uri uri) {
        Log.i(TAG, "savePhotoFromGallery()");

        try {
            String absolutePath = mediaStoreManager.getPath(uri);
            String name = createTimeStamp();
            File file = getTempJPG(name);
            File sourceFile = new File(absolutePath);
            if (sourceFile.exists()) {
                Log.i(TAG, "file found: " + sourceFile.getName());
                boolean result = mediaStoreManager.copyFile(sourceFile, file);
                if (result) {
                    Log.i(TAG, "file copied successfully: " + file.getName());
                    // The photo is added only once its temporary copy exists. A null path from
                    // getPath throws before this and skips the add, but loadPhotos still runs.
                    photos.add(new ModelPhoto(name, uri));

                } else {
                    // The copy failed, so the photo is not added and the toast names the intended
                    // target file.
                    showToast(context.getString(R.string.message_attention_21) + "\n" + file);
                }

            } else {
                // getPath resolved to a path with no file behind it, so nothing is copied.
                showToast(context.getString(R.string.message_attention_13) + "\n" + sourceFile.getName());
            }

        } catch (RuntimeException exception) {
            showToast("attendImageFromGallery() " + exception.getMessage());
        }

        // Runs after every outcome, including a caught exception, so the thumbnails always match
        // the list.
        loadPhotos();
    }

    /**
     * Save the temporary photos to the pictures folder.
     * On Android 10 and later they are inserted through MediaStore,
     * otherwise they are copied into the app's pictures folder.
     */
    public void saveTempPhotos() {
        Log.i(TAG, "saveTempPhotos()");

        for (ModelPhoto photo : photos) {
            String photoName = photo.getName();
            File destinationFile = new File(fileManager.getFolderPictures(), photoName);

            // A photo whose file is already in the pictures folder is skipped, so saving the same
            // list twice copies nothing the second time.
            if (!destinationFile.exists()) {
                boolean result;
                File temporaryFile = getTempJPG(photoName);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = saveOnPicturesFolder(temporaryFile, photoName);

                } else {
                    result = copyToPicturesFolder(temporaryFile, destinationFile);
                }

                if (result) {
                    Log.i(TAG, "file saved successfully: " + photoName + "!");

                } else {
                    Log.i(TAG, "file could not be saved: " + photoName + "!");
                }

            } else {
                Log.i(TAG, "file: " + photoName + " already exist in app folder, is not necessary to copy!");
            }
        }
    }

    /**
     * Copies the temporary file into the pictures folder, deletes the temporary copy and registers
     * the new file through mediaStoreManager.insert. It returns the result of that insert. If the
     * copy fails, the temporary file is kept and a toast shows its path.
     */
    private boolean copyToPicturesFolder(File tempFile, File file) {
        boolean success;
        boolean copied = mediaStoreManager.copyFile(tempFile, file);

        if (copied) {
            // The temporary copy is deleted before the insert, so after a failed insert the file
            // in the pictures folder is the only copy left.
            tempFile.delete(); //Delete temporary
            success = mediaStoreManager.insert(file);

        } else {
            String message = context.getString(R.string.message_drive_09)
                    + "\n" + tempFile.getAbsolutePath();

            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Can't copy file: " + tempFile.getAbsolutePath());
            success = false;
        }

        return success;
    }

    private File getTempJPG(String filename) {
        return new File(fileManager.getFolderTemporary(), filename);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveOnPicturesFolder(File tempFile, String name) {
        boolean success = false;

        Log.i(TAG, "saveOnPicturesFolder()");

        if (tempFile.exists()) {
            String path = fileManager.getPathFolderPictures() + "/";
            Log.i(TAG, "try to insert: " + path + name);
            boolean result = mediaStoreManager.insert(tempFile, path, name);
            if (result) {
                tempFile.delete(); //Delete temporary
                success = true;

            } else {
                showToast(context.getString(R.string.message_attention_21) + "\n" + path + name);
            }

        } else {
            showToast(context.getString(R.string.message_attention_13) + "\n" + tempFile.getAbsolutePath());
        }

        return success;
    }

    /**
     * The root view must contain all four ids. Tapping thumbnail slot k, counting from 1, opens
     * the dialog for list index k-1.
     */
    public void setPhotoViews(View rootView) {
        imageView01 = rootView.findViewById(R.id.imageView01);
        imageView02 = rootView.findViewById(R.id.imageView02);
        imageView03 = rootView.findViewById(R.id.imageView03);
        layoutPhotos = rootView.findViewById(R.id.layoutPhotos);

        imageView01.setOnClickListener(this::onImageView01Click);
        imageView02.setOnClickListener(this::onImageView02Click);
        imageView03.setOnClickListener(this::onImageView03Click);
    }

    private void onImageView01Click(View view) {
        showDialogPhoto(0);
    }

    private void onImageView02Click(View view) {
        showDialogPhoto(1);
    }

    private void onImageView03Click(View view) {
        showDialogPhoto(2);
    }

    /**
     * The thumbnails are not refreshed here; loadPhotos has to be called to show the new list.
     */
    public void setPhotos(List<ModelPhoto> photos) {
        this.photos = photos;
    }

    /**
     * An index outside the list does nothing. For example, index 2 with two photos opens no
     * dialog.
     */
    public void showDialogPhoto(int index) {

        if (index >= 0 && index < photos.size()) {
            String photoName = photos.get(index).getName();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_view_photo, true);
            customDialog.setTextDialog(R.id.textFileName).setText(photoName);

            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            View rootView = window.getDecorView().findViewById(android.R.id.content);
            Theme theme = new Theme(context, rootView);
            ImageButton imageButton = dialog.findViewById(R.id.imageRotate);
            theme.changeDrawableColor(imageButton, theme.getTextColor());

            // rotate selects an angle from this list: 0 gives 0, 1 gives 90, 2 gives 180 and 3
            // gives -90 degrees.
            List<Integer> listDegrees = Arrays.asList(0, 90, 180, -90);

            PhotoView photoView = dialog.findViewById(R.id.photoView);
            View buttonDelete = customDialog.setButtonDialog(R.id.buttonDelete);
            View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

            // Reset for each dialog, because the image is loaded unrotated.
            rotate = 0;
            imageButton.setOnClickListener(v -> onRotatePhotoClick(photoView, listDegrees, v));

            // The bitmap is loaded on the first pre-draw, after the view has been laid out. The
            // listener removes itself so the load happens once, and returning false cancels that
            // frame so the next frame draws the loaded image.
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver observer = photoView.getViewTreeObserver();
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(this);
                    }

                    // The photo is read from the list at draw time, using the index captured when
                    // the dialog opened.
                    ModelPhoto photo = photos.get(index);
                    loadPhotoView(photo, photoView);

                    return false;
                }
            });

            buttonDelete.setOnClickListener(v -> onDeletePhotoClick(index, dialog, v));
            buttonClose.setOnClickListener(v -> onDismissPhotoDialogClick(dialog, v));
        }
    }

    /**
     * Removes the entry and its temporary file, refreshes the thumbnails so the remaining photos
     * move up, then closes the dialog.
     */
    private void onDeletePhotoClick(int index, Dialog dialog, View v) {
        deleteTempImage(index);
        loadPhotos();
        dialog.dismiss();
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0. setRotationTo sets an absolute angle, so four taps bring
     * the photo back to 0 degrees.
     */
    private void onRotatePhotoClick(PhotoView photoView, List<Integer> listDegrees, View v) {
        if (rotate >= 3) {
            rotate = 0;

        } else {
            rotate += 1;
        }

        Log.i(TAG, "rotate: " + rotate);
        photoView.setRotationTo(listDegrees.get(rotate)); //float
    }

    private static void onDismissPhotoDialogClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The watch-video text starts disabled and shows a progress message. requestRewardedAd
     * receives that view and the accent colour of the benefits text. The listener uses callback id
     * 0, which serves only as the rewarded-ad finish listener.
     */
    private void showDialogLicenseRequired() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView benefitsText = customDialog.setTextAccent(R.id.textBenefits);
        TextView watchVideoText = customDialog.setTextDialog(R.id.textWatchVideo);
        watchVideoText.setText(R.string.message_progress_07);
        watchVideoText.setEnabled(false);

        //Request Rewarded ad
        RewardedManager.OnFinishedListener listener = new CapturePhotosCallback(this, 0);
        RewardedManager admobAds = new RewardedManager(
                context,
                listener
        );
        admobAds.requestRewardedAd(
                R.string.id_admob_rewarded_take_photo,
                watchVideoText,
                benefitsText.getCurrentTextColor()
        );

        benefitsText.setOnClickListener(v -> onBuyLicenseClick(dialog, v));
        watchVideoText.setOnClickListener(v -> onWatchRewardedAdClick(dialog, admobAds, v));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(v -> onDismissLicenseClick(dialog, v));
    }

    /**
     * Opens the licence purchase screen, sliding in from the bottom while the current screen fades
     * out.
     */
    private void onBuyLicenseClick(Dialog dialog, View v) {
        dialog.dismiss();
        activity.startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private static void onDismissLicenseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Requires a licence and limits the picker to images. The chosen Uri comes back through the
     * picker launcher to onPhotoPicked.
     */
    public void showPhotoPicker() {
        if (purchaseManager.isLicensed()) {
            requestPhotoPicker.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());

        } else {
            showDialogLicenseRequired();
        }
    }

    /**
     * The message is shown as a long toast and also logged at error level.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Log.e(TAG, "error: " + message);
    }

}
