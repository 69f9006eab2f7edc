/*
 * Visitor over the UI model, with one method per layout, container, view and template type. A
 * node's validate calls the method for its own type, as SCUITemplate does with
 * validateTemplateContainer, and any method may throw MatrException to reject the layout.
 * SCUIValidator implements it, and SCUIValidatorTemplate extends SCUIValidator for elements inside
 * templates.
 */
package com.calsavio.matrui.validators;

import com.calsavio.matrui.containers.SCUIElementContainerVM;
import com.calsavio.matrui.containers.SCUIHorizontalContainerVM;
import com.calsavio.matrui.containers.SCUIVerticalContainerVM;
import com.calsavio.matrui.layouts.SCUICrossMenuVM;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrui.views.SCUIImageVM;
import com.calsavio.matrui.views.SCUILabelVM;
import com.calsavio.matrui.views.SCUIMapViewVM;
import com.calsavio.matrui.views.SCUIPdfVM;
import com.calsavio.matrui.views.SCUISpinnerVM;
import com.calsavio.matrui.views.SCUIStepperVM;
import com.calsavio.matrui.views.SCUITextFieldVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrui.views.SCUIVideoVM;
import com.calsavio.matrutil.MatrException;

public interface ISCUIValidator {

    /**
     * Entry point for a whole list layout; this SCUIListVM is the layouts type, not the views type
     * taken by validateListView.
     */
    public void validateListLayout(SCUIListVM listLayoutVM) throws MatrException;

    public void validateHorizontalContainer(SCUIHorizontalContainerVM horizontalContainerVM) throws MatrException;

    public void validateVerticalContainer(SCUIVerticalContainerVM verticalContainerVM) throws MatrException;

    public void validateElementContainer(SCUIElementContainerVM elementContainerVM) throws MatrException;

    /**
     * Called from SCUITemplate.validate, so the implementation decides how the template's
     * container tree is visited.
     */
    public void validateTemplateContainer(SCUITemplate templateContainerVM) throws MatrException;

    public void validateButtonView(SCUIButtonVM buttonViewVM) throws MatrException;

    public void validateImageView(SCUIImageVM imageViewVM) throws MatrException;

    public void validateLabelView(SCUILabelVM labelViewVM) throws MatrException;

    public void validateMapViewView(SCUIMapViewVM mapViewViewVM) throws MatrException;

    public void validatePdfView(SCUIPdfVM pdfViewVM) throws MatrException;

    public void validateStepperView(SCUIStepperVM stepperViewVM) throws MatrException;

    public void validateToogleView(SCUIToogleVM toogleViewVM) throws MatrException;

    public void validateTextfieldView(SCUITextFieldVM textFieldViewVM) throws MatrException;

    public void validateVideoView(SCUIVideoVM videoViewVM) throws MatrException;

    /**
     * Fully qualified because layouts.SCUIListVM is already imported under the same simple name.
     */
    public void validateListView(com.calsavio.matrui.views.SCUIListVM listViewVM) throws MatrException;

    public void validateSpinnerView(SCUISpinnerVM spinnerViewVM) throws MatrException;

    //cross menu layout
    public void validateCrossMenuLayout(SCUICrossMenuVM scuiCrossMenuVM) throws MatrException;
}
