// Stand-in for CameraX's Exif: the Exif tags that belong to an image (no tag is read here).
package androidx.camera.core.impl.utils;

public final class Exif {
}
