/*
 * Joins strings with commas through TextUtils.join, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg";
 * the context is not kept.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class Functions {

    private static final String SEPARATOR = ",";

    public Functions(Context context) {
    }

    public String listToString(List<String> list) {
        return TextUtils.join(SEPARATOR, list);
    }
}
