// Stand-in for CameraX's TransformUtils: only hasCropping, computed for real.
package androidx.camera.core.impl.utils;

import android.graphics.Rect;
import android.util.Size;

public final class TransformUtils {

    private TransformUtils() {
    }

    /** True when the crop rect is not the whole 0,0,width,height buffer. */
    public static boolean hasCropping(Rect cropRect, Size size) {
        return cropRect.left != 0 || cropRect.top != 0
                || cropRect.right != size.getWidth() || cropRect.bottom != size.getHeight();
    }
}
