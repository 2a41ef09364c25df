package mic.app.gastosdiarios.models;

import android.content.ContentResolver;
import android.net.Uri;

public class ModelPhoto {

    private final String name;
    private final Uri uri;

    public ModelPhoto(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * A photo from the picker carries its content URI. A photo from the camera carries a file URI
     * and is loaded by its name.
     */
    public boolean isFromGallery() {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }
}
