package mic.app.gastosdiarios.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

    // The app's folder inside the public pictures folder.
    private static final String FOLDER_PICTURES = "Attachments";
    // Photos not yet saved. It must stay inside the FileProvider paths (res/xml/file_paths.xml).
    private static final String FOLDER_TEMPORARY = "temporary";
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public File getFolderTemporary() {
        return createFolder(new File(context.getFilesDir(), FOLDER_TEMPORARY));
    }

    public File getFolderPictures() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return createFolder(new File(pictures, FOLDER_PICTURES));
    }

    /**
     * The MediaStore relative path of getFolderPictures().
     */
    public String getPathFolderPictures() {
        return Environment.DIRECTORY_PICTURES + "/" + FOLDER_PICTURES;
    }

    private File createFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
