/*
 * Checks the factory methods that wrap a bitmap, an image proxy or a byte array into a processing
 * request. Each request keeps its data, crop, rotation, transform, tag bundle and capture info,
 * and takes its size and format from the source or from the arguments. hasCropping is checked with
 * a crop equal to the whole image and with smaller crops, and a JPEG image without Exif is
 * refused.
 */
package imaging.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.utils.Exif;

import capture.CaptureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingRequestTest {
    private final Exif exif = new Exif();
    private final Matrix transform = new Matrix();
    /**
     * An empty anonymous subclass is enough, because the tests only check that the same object is
     * passed through.
     */
    private final CaptureInfo info = new CaptureInfo() {
    };

    private static ImageProxy image(int width, int height, int format) {
        // The proxy answers only size and format, which are the values these tests check.
        return new ImageProxy() {
            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getFormat() {
                return format;
            }
        };
    }

    @Test
    public void fromBitmapKeepsTheBitmapItsSizeAndFlexFormat() {
        // The bitmap uses RGB_565, yet the request reports FLEX_RGBA_8888, so the format does not
        // come from the bitmap's config.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.RGB_565);
        Rect crop = new Rect(0, 0, 4, 3);
        ImageProcessingRequest<Bitmap> request =
                ImageProcessingRequest.fromBitmap(bitmap, exif, crop, 90, transform, info);
        assertSame(bitmap, request.getData());
        assertEquals(new Size(4, 3), request.getSize());
        assertEquals(ImageFormat.FLEX_RGBA_8888, request.getFormat());
        assertSame(crop, request.getCropRect());
        assertEquals(90, request.getRotationDegrees());
        assertSame(transform, request.getSensorToBufferTransform());
        assertSame(exif, request.getTagBundle());
        assertSame(info, request.getImageInfo());
        // The crop covers the whole 4x3 bitmap, so no cropping is reported.
        assertFalse(request.hasCropping());
    }

    @Test
    public void fromImageAndFromBytesKeepSizeFormatAndCrop() {
        ImageProxy image = image(8, 6, ImageFormat.YUV_420_888);
        ImageProcessingRequest<ImageProxy> fromImage = ImageProcessingRequest.fromImage(image, exif,
                new Rect(1, 0, 8, 6), 0, transform, null);
        assertSame(image, fromImage.getData());
        assertEquals(new Size(8, 6), fromImage.getSize());
        assertEquals(ImageFormat.YUV_420_888, fromImage.getFormat());
        assertTrue(fromImage.hasCropping());

        // 12 bytes is one NV21 image of 4 by 2: 8 luma bytes plus 4 chroma bytes.
        byte[] bytes = new byte[12];
        ImageProcessingRequest<byte[]> fromBytes = ImageProcessingRequest.fromBytes(bytes, exif,
                ImageFormat.NV21, new Size(4, 2), new Rect(0, 0, 4, 1), 180, transform, info);
        assertSame(bytes, fromBytes.getData());
        assertEquals(ImageFormat.NV21, fromBytes.getFormat());
        assertEquals(new Size(4, 2), fromBytes.getSize());
        assertTrue(fromBytes.hasCropping());
    }

    @Test
    public void jpegWithoutExifIsRefused() {
        // Exif is required only for JPEG, and a null one throws NullPointerException with the
        // message checked below.
        NullPointerException e = assertThrows(NullPointerException.class, () ->
                ImageProcessingRequest.fromImage(image(8, 6, ImageFormat.JPEG), null,
                        new Rect(0, 0, 8, 6), 0, transform, info));
        assertEquals("JPEG image must have Exif.", e.getMessage());
        // other formats are not checked
        ImageProcessingRequest.fromImageWithSize(image(8, 6, ImageFormat.YUV_420_888), null,
                new Size(4, 3), new Rect(0, 0, 4, 3), 0, transform, info);
    }
}
