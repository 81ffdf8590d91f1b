/*
 * Immutable per-frame tracker sample holding the tracker state, frame number, data for each eye, a
 * weighted gaze point, focus, image size and distance. Gson keys are pinned by SerializedName.
 * equals uses Objects.equals for the eye and gaze objects and Double.compare for the doubles.
 * hashCode folds the same nine fields with multiplier 31, so equal instances hash alike.
 */
package app.evlero;

import com.galvodor.quicklink.QLEyeData;
import com.galvodor.quicklink.QLWeightedGazePoint;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import tracking.EyeTrackerState;

public final class GalvoDorEvleRoData {

    public GalvoDorEvleRoData(EyeTrackerState evleRoState, int frameNumber, QLEyeData leftEye, QLEyeData rightEye, QLWeightedGazePoint weightedGazePoint, double focus, int imageWidth, int imageHeight, double distance) {
        this.evleRoState = evleRoState;
        this.frameNumber = frameNumber;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.weightedGazePoint = weightedGazePoint;
        this.focus = focus;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.distance = distance;
    }


    @SerializedName("evleRoState")
    private final EyeTrackerState evleRoState;

    @SerializedName("frameNumber")
    private final int frameNumber;

    @SerializedName("leftEye")
    private final QLEyeData leftEye;

    @SerializedName("rightEye")
    private final QLEyeData rightEye;

    @SerializedName("weightedGazePoint")
    private final QLWeightedGazePoint weightedGazePoint;

    @SerializedName("focus")
    private final double focus;

    @SerializedName("imageWidth")
    private final int imageWidth;

    @SerializedName("imageHeight")
    private final int imageHeight;

    @SerializedName("distance")
    private final double distance;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof GalvoDorEvleRoData))
            return false;
        GalvoDorEvleRoData galvoDorEvleRoData = (GalvoDorEvleRoData) o;
        // State is compared with ==, by reference identity.
        if (this.evleRoState != galvoDorEvleRoData.evleRoState)
            return false;
        if (this.frameNumber != galvoDorEvleRoData.frameNumber)
            return false;
        // Objects.equals treats two nulls as equal and otherwise calls the field's own equals.
        if (!Objects.equals(this.leftEye, galvoDorEvleRoData.leftEye))
            return false;
        if (!Objects.equals(this.rightEye, galvoDorEvleRoData.rightEye))
            return false;
        if (!Objects.equals(this.weightedGazePoint, galvoDorEvleRoData.weightedGazePoint))
            return false;
        // Unlike ==, Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0. This
        // matches Double.hashCode below, so equals and hashCode stay consistent.
        if (Double.compare(this.focus, galvoDorEvleRoData.focus) != 0)
            return false;
        if (this.imageWidth != galvoDorEvleRoData.imageWidth)
            return false;
        if (this.imageHeight != galvoDorEvleRoData.imageHeight)
            return false;
        return Double.compare(this.distance, galvoDorEvleRoData.distance) == 0;
    }


    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash. Double.hashCode folds the
        // 64-bit pattern into an int, so 0.0 gives 0 while -0.0 gives Integer.MIN_VALUE.
        int result = evleRoState.hashCode();
        result = result * 31 + Integer.hashCode(frameNumber);
        result = result * 31 + leftEye.hashCode();
        result = result * 31 + rightEye.hashCode();
        result = result * 31 + weightedGazePoint.hashCode();
        result = result * 31 + Double.hashCode(focus);
        result = result * 31 + Integer.hashCode(imageWidth);
        result = result * 31 + Integer.hashCode(imageHeight);
        return result * 31 + Double.hashCode(distance);
    }

    @Override
    public String toString() {
        // The nested eye and gaze objects print through their own toString.
        return "GalvoDorEvleRoData(evleRoState=" + evleRoState + ", frameNumber=" + frameNumber + ", leftEye=" + leftEye + ", rightEye=" + rightEye + ", weightedGazePoint=" + weightedGazePoint + ", focus=" + focus + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight + ", distance=" + distance + ")";
    }
}
