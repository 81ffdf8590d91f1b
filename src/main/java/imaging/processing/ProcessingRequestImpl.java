/*
 * Holds one image-processing request as plain values. The constructor stores eight arguments as
 * given, and each getter returns its field. A request therefore reports exactly what its factory
 * passed, with nothing computed, checked or copied on the way.
 */
package imaging.processing;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.utils.Exif;

import capture.CaptureInfo;

/**
 * The request the ImageProcessingRequest factories build: it keeps the values given.
 */
final class ProcessingRequestImpl<T> extends ImageProcessingRequest<T> {

    /**
     * The payload of type T, returned from getData as the same reference it was given.
     */
    private final T data;
    private final Exif tagBundle;
    private final int format;
    private final Size size;
    private final Rect cropRect;
    private final int rotationDegrees;
    private final Matrix sensorToBufferTransform;
    private final CaptureInfo imageInfo;

    /**
     * The arguments are stored without null checks or copies, so callers get back the very objects
     * passed in.
     */
    ProcessingRequestImpl(T data,
            Exif tagBundle,
            int format,
            Size size,
            Rect cropRect,
            int rotationDegrees,
            Matrix sensorToBufferTransform,
            CaptureInfo imageInfo) {
        this.data = data;
        this.tagBundle = tagBundle;
        this.format = format;
        this.size = size;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.sensorToBufferTransform = sensorToBufferTransform;
        this.imageInfo = imageInfo;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public int getFormat() {
        return format;
    }

    @NonNull
    @Override
    public Size getSize() {
        return size;
    }

    @NonNull
    @Override
    public Rect getCropRect() {
        // The same Rect instance is returned on every call, so a caller that changes it also
        // changes this request's crop.
        return cropRect;
    }

    @Override
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    @NonNull
    @Override
    public Matrix getSensorToBufferTransform() {
        // The Matrix is returned as held, so any change made through it shows in every later call.
        return sensorToBufferTransform;
    }

    @NonNull
    @Override
    public Exif getTagBundle() {
        return tagBundle;
    }

    /**
     * May be null when the factory passed no capture information, so callers must check before
     * use.
     */
    @Nullable
    @Override
    public CaptureInfo getImageInfo() {
        return imageInfo;
    }
}
