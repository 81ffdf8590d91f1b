package imaging.processing;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.utils.Exif;
import androidx.camera.core.impl.utils.TransformUtils;

import capture.CaptureInfo;
import util.Checks;

/**
 * T is the payload type: Bitmap, ImageProxy or byte[], depending on which factory below built the
 * request.
 */
public abstract class ImageProcessingRequest<T> {


    public abstract T getData();

    /**
     * This is an ImageFormat constant; requests made by fromBitmap always report FLEX_RGBA_8888.
     */
    public abstract int getFormat();

    @NonNull
    public abstract Size getSize();

    /**
     * Gets the crop rect.
     */
    @NonNull
    abstract public Rect getCropRect();

    /**
     * Gets the rotation degrees.
     */
    public abstract int getRotationDegrees();

    /**
     * Gets the {@link Matrix} from sensor coordinates to buffer coordinates.
     */
    @NonNull
    public abstract Matrix getSensorToBufferTransform();

    /**
     * Gets the {@link Exif} that belongs to the data.
     */
    @NonNull
    public abstract Exif getTagBundle();

    /**
     * Gets the image info.
     */
    @Nullable
    public abstract CaptureInfo getImageInfo();

    /**
     * Whether the {@link ImageProcessingRequest} has cropping.
     */
    public boolean hasCropping() {
        // Cropping means the crop rect differs from the full buffer. For example, a 0,0,100,100
        // rect on a 100x100 image is no crop.
        return TransformUtils.hasCropping(getCropRect(), getSize());
    }

    /**
     * Create a {@link ImageProcessingRequest} from a {@link Bitmap}.
     */
    @NonNull
    public static ImageProcessingRequest<Bitmap> fromBitmap(
            @NonNull Bitmap data,
            @NonNull Exif tags,
            @NonNull Rect cropRect,
            int rotationDegrees,
            @NonNull Matrix sensorToBufferTransform,
            @Nullable CaptureInfo imageInfo) {
        // The format is FLEX_RGBA_8888 regardless of the Bitmap's config, and the size is the
        // bitmap's own.
        return new ProcessingRequestImpl<>(data, tags, ImageFormat.FLEX_RGBA_8888,
                new Size(data.getWidth(), data.getHeight()), cropRect, rotationDegrees,
                sensorToBufferTransform, imageInfo);
    }
    /**
     * Create an {@link ImageProcessingRequest} from an {@link ImageProxy}.
     */
    @NonNull
    public static ImageProcessingRequest<ImageProxy> fromImage(
            @NonNull ImageProxy image,
            @NonNull Exif tags,
            @NonNull Rect cropRect,
            int rotationDegrees,
            @NonNull Matrix sensorToBufferTransform,
            @Nullable CaptureInfo imageInfo) {

        // The size is taken from the ImageProxy; use fromImageWithSize when it must differ.
        return fromImageWithSize(image, tags, new Size(image.getWidth(), image.getHeight()),
                cropRect,
                rotationDegrees, sensorToBufferTransform, imageInfo);
    }
    /**
     * Create an {@link ImageProcessingRequest} from an {@link ImageProxy} with the given size.
     */
    @NonNull
    public static ImageProcessingRequest<ImageProxy> fromImageWithSize(
            @NonNull ImageProxy image,
            @NonNull Exif tags,
            @NonNull Size size,
            @NonNull Rect cropRect,
            int rotationDegrees,
            @NonNull Matrix sensorToBufferTransform,
            @Nullable CaptureInfo imageInfo) {
        // JPEG images need Exif data.
        if (image.getFormat() == ImageFormat.JPEG) {
            // Only JPEG is checked here; other formats pass without this check.
            Checks.checkNotNull(tags, "JPEG image must have Exif.");
        }

        return new ProcessingRequestImpl<>(image, tags, image.getFormat(), size, cropRect,
                rotationDegrees, sensorToBufferTransform, imageInfo);
    }
    /**
     * Create an {@link ImageProcessingRequest} from a byte array.
     */
    @NonNull
    public static ImageProcessingRequest<byte[]> fromBytes(
            @NonNull byte[] byteArray,
            @NonNull Exif tags,
            int format,
            @NonNull Size size,
            @NonNull Rect cropRect,
            int rotationDegrees,
            @NonNull Matrix sensorToBufferTransform,
            @Nullable CaptureInfo imageInfo) {
        // Nothing here checks format or size against the array, so the caller must pass values
        // that match byteArray.
        return new ProcessingRequestImpl<>(byteArray, tags, format,
                size, cropRect, rotationDegrees, sensorToBufferTransform, imageInfo);
    }

}
