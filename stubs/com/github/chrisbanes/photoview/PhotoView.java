/*
 * Stand-in for the PhotoView library, which no registry reached here serves: an image view whose
 * setRotationTo(float) turns the shown picture to that angle. Zoom and pan are not part of it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationTo(float rotationDegree) {
        setRotation(rotationDegree);
    }
}
