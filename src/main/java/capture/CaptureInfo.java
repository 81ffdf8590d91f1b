package capture;

/**
 * Information about the capture an image came from.
 */
public interface CaptureInfo {
}
