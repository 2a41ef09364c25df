/*
 * Hosts the photo attachment screen. CapturePhotos is built with this activity and binds the photo
 * slots found in the content view, and the camera, gallery and save buttons call into it.
 * Permission and camera results come back through this activity's callbacks, which pass them on to
 * CapturePhotos or show a permission dialog. Saving stores the temporary photos, shows their names
 * in a toast, then empties the list.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.utils.CustomDialog;

public class ActivityMain extends AppCompatActivity {

    /**
     * Package-private, so the tests in this package call setPhotos and loadPhotos on it directly.
     */
    CapturePhotos capturePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        capturePhotos = new CapturePhotos(this, this);
        // The slots are bound before any click listener is set, so every button click finds them
        // bound.
        capturePhotos.setPhotoViews(findViewById(android.R.id.content));

        findViewById(R.id.buttonCamera).setOnClickListener(v -> capturePhotos.takePhotoFromCamera());
        findViewById(R.id.buttonGallery).setOnClickListener(v -> capturePhotos.showPhotoPicker());
        findViewById(R.id.buttonSave).setOnClickListener(this::onSaveClick);
    }

    /**
     * The order matters: names are read after saving and before clearPhotos empties the list, so
     * the toast shows the saved names, as saveInsertsIntoThePicturesFolderAndClears expects.
     */
    private void onSaveClick(View view) {
        capturePhotos.saveTempPhotos();
        Toast.makeText(this, capturePhotos.getPhotoNames(), Toast.LENGTH_LONG).show();
        capturePhotos.clearPhotos();
    }

    /**
     * With the activity constructor, CapturePhotos asks for CAMERA (first) and storage here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CapturePhotos.REQUEST_PERMISSION_CAMERA) {
            // Only the first result is read, which is CAMERA in the requested order. Camera
            // granted with storage denied still starts the camera, as checksBeforeTheCamera shows,
            // and an empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capturePhotos.dispatchIntentCamera();
            } else {
                new CustomDialog(this).showDialogPermission(CapturePhotos.REQUEST_CAMERA);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled; a cancelled capture is ignored here.
        if (requestCode == CapturePhotos.REQUEST_CAMERA && resultCode == RESULT_OK) {
            capturePhotos.attendImageFromCamera();
        }
    }
}
