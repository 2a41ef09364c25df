package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios.R;

public class Theme {

    private final Context context;

    /**
     * rootView is the view being themed; the colours come from the app's resources.
     */
    public Theme(Context context, View rootView) {
        this.context = context;
    }

    public int getTextColor() {
        return ContextCompat.getColor(context, R.color.text);
    }

    public void changeDrawableColor(ImageButton imageButton, int color) {
        imageButton.getDrawable().mutate().setTint(color);
    }
}
