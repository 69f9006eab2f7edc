/*
 * Holds a camera setup for rule expressions as four flags: photos-only versus videos-only mode,
 * and front versus back default camera. The constructor registers the no-argument setters and
 * isEqualTo with the parent class, so rule expressions can call them by name. Each setter turns
 * one flag of a pair on and its partner off. Starting from the defaults (photos-only, back
 * camera), each pair therefore keeps exactly one flag set. isEqualTo returns a wrapped SCBoolean
 * and compareTo a raw boolean, and both compare all four flags; ordering comparisons throw.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleCallableLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCMediaCameraConfigure extends SCSimpleCallableLiteral {

    /**
     * Defaults give photos-only mode with the back camera. Only the four setters below change
     * these private flags, always in pairs.
     */
    private boolean onlyPhotosCameraMode = true;
    private boolean onlyVideosCameraMode = false;
    private boolean frontCameraAsDefault = false;
    private boolean backCameraAsDefault = true;

    public SCMediaCameraConfigure() {

        registerMethods();
    }

    public void registerMethods() {

        // Each registration pairs a signature array (method name plus argument types) with the
        // name it is called by. The isEqualTo entry also carries a one-element boolean array and
        // this literal's own type name, one for each argument.
        Class[] emptyArgsTypes = new Class[0];
        Class[] objectArgsTypes = new Class[] { Object.class };
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.setOnlyPhotosCameraMode.toString(),
                emptyArgsTypes }, Enums.CallMethod.setOnlyPhotosCameraMode.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.setOnlyVideosCameraMode.toString(),
                emptyArgsTypes }, Enums.CallMethod.setOnlyVideosCameraMode.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.setFrontCameraAsDefault.toString(),
                        emptyArgsTypes }, Enums.CallMethod.setFrontCameraAsDefault.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.setBackCameraAsDefault.toString(),
                        emptyArgsTypes }, Enums.CallMethod.setBackCameraAsDefault.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.isEqualTo.toString(),
                objectArgsTypes, new boolean[] { true }, new String[] { this.getType() } }, Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * Clears videos-only so both mode flags are never true at once; setOnlyVideosCameraMode
     * mirrors this.
     */
    public void setOnlyPhotosCameraMode() {
        this.onlyPhotosCameraMode = true;
        this.onlyVideosCameraMode = false;
    }

    public void setOnlyVideosCameraMode() {
        this.onlyVideosCameraMode = true;
        this.onlyPhotosCameraMode = false;
    }

    /**
     * Clears the back-camera flag so one default camera is chosen; setBackCameraAsDefault mirrors
     * this.
     */
    public void setFrontCameraAsDefault() {
        this.frontCameraAsDefault = true;
        this.backCameraAsDefault = false;
    }

    public void setBackCameraAsDefault() {
        this.backCameraAsDefault = true;
        this.frontCameraAsDefault = false;
    }

    public boolean isOnlyPhotosCameraMode() {

        return this.onlyPhotosCameraMode;
    }

    public boolean isOnlyVideosCameraMode() {

        return this.onlyVideosCameraMode;
    }

    public boolean isFrontCameraAsDefault() {

        return this.frontCameraAsDefault;
    }

    public boolean isBackCameraAsDefault() {

        return this.backCameraAsDefault;
    }

    @Override
    public SCBoolean isEqualTo(Object value) throws MatrException {

        // Starts false, so SCNull, values of other types and any mismatched flag fall through to a
        // false SCBoolean. For example, a default instance compared with one after
        // setFrontCameraAsDefault differs on frontCameraAsDefault (false vs true) and yields
        // false.
        Boolean response = false;
        if (isNotNull(this)) {
            if (value instanceof SCNull) {
                return new SCBoolean(response);
            }

            if (value instanceof SCMediaCameraConfigure) {
                SCMediaCameraConfigure desiredMediaType = (SCMediaCameraConfigure)value;
                if (this.onlyPhotosCameraMode == desiredMediaType.isOnlyPhotosCameraMode() &&
                    this.onlyVideosCameraMode == desiredMediaType.isOnlyVideosCameraMode() &&
                    this.frontCameraAsDefault == desiredMediaType.isFrontCameraAsDefault() &&
                    this.backCameraAsDefault == desiredMediaType.isBackCameraAsDefault()) {
                    response = true;
                    return new SCBoolean(response);
                }
            }
        }
        return new SCBoolean(response);
    }

    /**
     * Delegates unchanged to the parent's truth conversion.
     */
    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    /**
     * Matches when the other value is a camera configuration with all four flags equal.
     */
    @Override
    public boolean compareTo(SCSimpleLiteral value) {

        // A null argument also fails this instanceof test, so it gives false instead of throwing.
        if (!(value instanceof SCMediaCameraConfigure))
            return false;

        SCMediaCameraConfigure other = (SCMediaCameraConfigure) value;
        if (this.onlyPhotosCameraMode == other.isOnlyPhotosCameraMode() &&
            this.onlyVideosCameraMode == other.isOnlyVideosCameraMode() &&
            this.frontCameraAsDefault == other.isFrontCameraAsDefault() &&
            this.backCameraAsDefault == other.isBackCameraAsDefault())
            return true;

        return false;
    }

    /**
     * A camera setup has no ordering, so each of the four ordering operators throws. The message
     * names the operator and both type names.
     */
    @Override
    public boolean compareGreaterThan(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">", this.getType(), value.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<", this.getType(), value.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">=", this.getType(), value.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<=", this.getType(), value.getType());
    }

    /**
     * This type name also fills the accepted-type list in the isEqualTo registration above.
     */
    @Override
    public String getType() {
        return Enums.LiteralType.MediaCameraConfigure.toString();
    }

    /**
     * An instance of this class is never a null literal.
     */
    @Override
    public boolean isNull() {
        return false;
    }
}
