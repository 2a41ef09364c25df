/*
 * Builds title-less dialogs from a layout and styles views inside them. buildDialog stores the
 * dialog in a field, and setTextDialog, setTextAccent and setButtonDialog look views up in that
 * field, so buildDialog has to run first. showDialog and showDialogPermission put these together
 * into a message dialog with a close button.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios.R;

public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";
    private final Context context;
    /**
     * Replaced on every buildDialog call; it is null before the first call, so the lookup methods
     * fail with NullPointerException if used earlier.
     */
    private Dialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds and shows a dialog from the layout. The other methods look up views in the last
     * dialog built.
     */
    public Dialog buildDialog(int layout, boolean cancelable) {
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public TextView setTextDialog(int id) {
        TextView textView = dialog.findViewById(id);
        // A new Theme on each call supplies the text colour.
        textView.setTextColor(new Theme(context, textView).getTextColor());
        return textView;
    }

    public TextView setTextAccent(int id) {
        TextView textView = dialog.findViewById(id);
        textView.setTextColor(ContextCompat.getColor(context, R.color.accent));
        return textView;
    }

    public View setButtonDialog(int id) {
        return dialog.findViewById(id);
    }

    /**
     * An information dialog with the message, followed by text when it is not empty.
     */
    public void showDialog(int message, String text, int layout) {
        Dialog dialog = buildDialog(layout, true);
        // With text "a.jpg" the result is the message, a newline, then "a.jpg"; with "" it is the
        // message alone. text must not be null.
        String fullText = context.getString(message) + (text.isEmpty() ? "" : "\n" + text);
        setTextDialog(R.id.textMessage).setText(fullText);
        // The lambda dismisses the local dialog, not the field, so a later buildDialog doesn't
        // change which dialog this button closes.
        setButtonDialog(R.id.buttonClose).setOnClickListener(v -> dialog.dismiss());
    }

    public void showDialogPermission(int requestCode) {
        Log.i(TAG, "showDialogPermission(): " + requestCode);
        // requestCode is only logged; every code gets the same camera-permission message.
        showDialog(R.string.message_permission_camera, "", R.layout.dialog_information);
    }
}
