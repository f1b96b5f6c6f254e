/* Stand-in for imagezoomcrop's IGetImageBounds: gives PhotoView the crop rectangle. */
package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

public interface IGetImageBounds {
    Rect getImageBounds();
}
