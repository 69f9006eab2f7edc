/*
 * Holds a rule-language literal that records one of three media gallery modes: photos or videos,
 * only photos, or only videos. The constructor registers the three mode setters and isEqualTo with
 * the callable-literal base class under their enum names, so rule scripts can invoke them by name.
 * Each setter writes all three flags at once, keeping exactly one of them true, and
 * photos-or-videos is the starting mode. Equality through both isEqualTo and compareTo compares
 * the three flags. Every ordering comparison throws an operation error.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleCallableLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCMediaGalleryConfigure extends SCSimpleCallableLiteral {

    /**
     * Mode flags. Every setter assigns all three, so exactly one is true at any time, starting
     * with photos-or-videos.
     */
    private boolean photosOrVideosGalleryMode = true;
    private boolean onlyPhotosGalleryMode = false;
    private boolean onlyVideosGalleryMode = false;

    public SCMediaGalleryConfigure() {
        registerMethods();
    }

    /**
     * Each entry pairs a method name with its parameter types, and the same Enums.CallMethod name
     * is also passed as the signature name.
     */
    public void registerMethods() {

        // The three setters take no arguments, while isEqualTo is registered with one Object
        // parameter and this literal's own type name.
        Class<?>[] noParamsArray = new Class<?>[0];
        Class<?>[] objectParamsArray = new Class<?>[]{Object.class};

        //setPhotosOrVideosGalleryMode
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.setPhotosOrVideosGalleryMode.toString(), noParamsArray}, Enums.CallMethod.setPhotosOrVideosGalleryMode.toString());

        //setOnlyPhotosGalleryMode
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.setOnlyPhotosGalleryMode.toString(), noParamsArray}, Enums.CallMethod.setOnlyPhotosGalleryMode.toString());

        //setOnlyVideosGalleryMode
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.setOnlyVideosGalleryMode.toString(), noParamsArray}, Enums.CallMethod.setOnlyVideosGalleryMode.toString());

        //isEqualTo
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), objectParamsArray,
                new boolean[]{true}, new String[]{this.getType()}
        }, Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * Switches to the combined mode. Clearing the other two flags keeps exactly one flag set.
     */
    public void setPhotosOrVideosGalleryMode() {
        onlyVideosGalleryMode = false;
        onlyPhotosGalleryMode = false;
        photosOrVideosGalleryMode = true;
    }

    /**
     * Selects photos only. All three flags are rewritten so a previous mode cannot stay set.
     */
    public void setOnlyPhotosGalleryMode() {
        onlyVideosGalleryMode = false;
        onlyPhotosGalleryMode = true;
        photosOrVideosGalleryMode = false;
    }

    /**
     * Selects videos only, again rewriting all three flags.
     */
    public void setOnlyVideosGalleryMode() {
        onlyVideosGalleryMode = true;
        onlyPhotosGalleryMode = false;
        photosOrVideosGalleryMode = false;
    }

    public boolean isOnlyVideosGalleryMode() {
        return onlyVideosGalleryMode;
    }

    public boolean isOnlyPhotosGalleryMode() {
        return onlyPhotosGalleryMode;
    }

    public boolean isPhotosOrVideosGalleryMode() {
        return photosOrVideosGalleryMode;
    }

    @Override
    public SCBoolean isEqualTo(Object anotherValue) throws MatrException {

        // A null or any other literal type fails the instanceof test and falls through to false.
        // For the same type, equal flags mean the same mode, e.g. two fresh instances both in
        // photos-or-videos mode give true.
        if (anotherValue instanceof SCMediaGalleryConfigure) {
            SCMediaGalleryConfigure configure = (SCMediaGalleryConfigure) anotherValue;
            if (this.isPhotosOrVideosGalleryMode() == configure.isPhotosOrVideosGalleryMode()
                    && this.isOnlyPhotosGalleryMode() == configure.isOnlyPhotosGalleryMode()
                    && this.isOnlyVideosGalleryMode() == configure.isOnlyVideosGalleryMode()) {
                return new SCBoolean(true);
            }
        }

        return new SCBoolean(false);
    }

    /**
     * Adds no behaviour; truthiness comes from the base class.
     */
    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral otherValue) {

        if (otherValue instanceof SCMediaGalleryConfigure) {

            // Equality rests on the mode flags, so two instances with the same modes count as equal here.
            SCMediaGalleryConfigure configure = (SCMediaGalleryConfigure) otherValue;
            return this.isPhotosOrVideosGalleryMode() == configure.isPhotosOrVideosGalleryMode()
                    && this.isOnlyPhotosGalleryMode() == configure.isOnlyPhotosGalleryMode()
                    && this.isOnlyVideosGalleryMode() == configure.isOnlyVideosGalleryMode();
        }
        // Any other literal type is unequal, with no conversion attempted.
        return false;
    }

    /**
     * Gallery modes have no order, so >, <, >= and <= each throw an operation error naming both
     * types.
     */
    @Override
    public boolean compareGreaterThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), otherValue.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), otherValue.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), otherValue.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), otherValue.getType());
    }

    /**
     * This type name is also the one registered as the argument type for isEqualTo.
     */
    @Override
    public String getType() {
        return Enums.LiteralType.MediaGalleryConfigure.toString();
    }

    /**
     * A configuration always holds a mode, so it never counts as null.
     */
    @Override
    public boolean isNull() {
        return false;
    }
}
