/*
 * Immutable holder of one calibration snapshot: a status, two target arrays, whether the current
 * target is calibrated, a focus id and the target being calibrated. SerializedName fixes each Gson
 * JSON key to the field's name. equals, hashCode and toString compare, hash and print the arrays
 * element by element rather than by reference.
 */
package app.evlero;

import com.galvodor.quicklink.QLCalibrationTarget;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

import tracking.CalibrationStatus;

public final class CalibrationResult {

    /**
     * Both arrays are stored as passed, so later changes the caller makes to them show through
     * this object and alter its equality and hash.
     */
    public CalibrationResult(CalibrationStatus evleRoCalibrationState, QLCalibrationTarget[] targetsGroup, boolean isCurrentTargetCalibrated, int focusId, int targetBeingCalibrated, QLCalibrationTarget[] calibrationTargets) {
        this.evleRoCalibrationState = evleRoCalibrationState;
        this.targetsGroup = targetsGroup;
        this.isCurrentTargetCalibrated = isCurrentTargetCalibrated;
        this.focusId = focusId;
        this.targetBeingCalibrated = targetBeingCalibrated;
        this.calibrationTargets = calibrationTargets;
    }


    /**
     * Gson reads and writes this field under the annotated key even if the Java field is renamed.
     */
    @SerializedName("evleRoCalibrationState")
    private final CalibrationStatus evleRoCalibrationState;

    @SerializedName("targetsGroup")
    private final QLCalibrationTarget[] targetsGroup;

    @SerializedName("isCurrentTargetCalibrated")
    private final boolean isCurrentTargetCalibrated;

    @SerializedName("focusId")
    private final int focusId;

    @SerializedName("targetBeingCalibrated")
    private final int targetBeingCalibrated;

    @SerializedName("calibrationTargets")
    private final QLCalibrationTarget[] calibrationTargets;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CalibrationResult))
            return false;
        CalibrationResult calibrationData = (CalibrationResult) o;
        // Status is compared with ==, that is, by reference identity.
        if (this.evleRoCalibrationState != calibrationData.evleRoCalibrationState)
            return false;
        // Arrays.equals compares elements with their own equals; two null arrays match, while a
        // null and a non-null array do not.
        if (!Arrays.equals(this.targetsGroup, calibrationData.targetsGroup))
            return false;
        if (this.isCurrentTargetCalibrated != calibrationData.isCurrentTargetCalibrated)
            return false;
        if (this.focusId != calibrationData.focusId)
            return false;
        if (this.targetBeingCalibrated != calibrationData.targetBeingCalibrated)
            return false;
        if (!Arrays.equals(this.calibrationTargets, calibrationData.calibrationTargets))
            return false;
        return true;
    }


    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over exactly the fields equals checks, so equal objects
        // hash alike. For example, with status hash 5, both arrays null (Arrays.hashCode gives 0),
        // calibrated true, focusId 2 and target 3, the result runs 5, 155, 4806, 148988, 4618631
        // and ends at 143177561.
        int result = evleRoCalibrationState.hashCode();
        result = result * 31 + Arrays.hashCode(targetsGroup);
        result = result * 31 + (isCurrentTargetCalibrated ? 1 : 0);
        result = result * 31 + Integer.hashCode(focusId);
        result = result * 31 + Integer.hashCode(targetBeingCalibrated);
        return result * 31 + Arrays.hashCode(calibrationTargets);
    }

    @Override
    public String toString() {
        // Arrays.toString gives element-wise text, or "null" for a null array.
        // The printed label is GalvoDorCalibrationData, not the class name, so logs show that
        // name.
        return "GalvoDorCalibrationData(evleRoCalibrationState=" + evleRoCalibrationState + ", targetsGroup=" + Arrays.toString(targetsGroup) + ", isCurrentTargetCalibrated=" + isCurrentTargetCalibrated + ", focusId=" + focusId + ", targetBeingCalibrated=" + targetBeingCalibrated + ", calibrationTargets=" + Arrays.toString(calibrationTargets) + ")";
    }


}
