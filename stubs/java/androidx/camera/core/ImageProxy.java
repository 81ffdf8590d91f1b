// Stand-in for CameraX's ImageProxy: an image with its size and ImageFormat.
package androidx.camera.core;

public interface ImageProxy {
    int getWidth();

    int getHeight();

    int getFormat();
}
