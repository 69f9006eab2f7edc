/*
 * Checks that each bound UI element in a layout points at a data source attribute whose type the
 * element can show. validateListLayout sets the per-layout state (static flag, layout name and
 * registered data source) and then visits the container tree, and each node dispatches back into
 * this class. Leaf view methods pass a list of accepted type names to resolveElement, which
 * resolves a "model.attribute" bind through the registered data source and throws MatrBindingError
 * on a mismatch. List and spinner views that carry a template reference are handed to
 * SCUIValidatorTemplate instead. uiType is overwritten by each element so that error messages name
 * the element being checked.
 */
package com.calsavio.matrui.validators;

import android.util.Log;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.containers.SCUIElementContainerVM;
import com.calsavio.matrui.containers.SCUIHorizontalContainerVM;
import com.calsavio.matrui.containers.SCUIVerticalContainerVM;
import com.calsavio.matrui.layouts.SCUICrossMenuVM;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIImageVM;
import com.calsavio.matrui.views.SCUILabelVM;
import com.calsavio.matrui.views.SCUIMapViewVM;
import com.calsavio.matrui.views.SCUIPdfVM;
import com.calsavio.matrui.views.SCUISpinnerVM;
import com.calsavio.matrui.views.SCUIStepperVM;
import com.calsavio.matrui.views.SCUITextFieldVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrui.views.SCUIVideoVM;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class SCUIValidator implements ISCUIValidator {

    /**
     * Keyed by datasource name. validateListLayout adds at most one entry per call and never
     * removes any, so a reused instance keeps entries from earlier layouts.
     */
    private LinkedHashMap<String, ISCDataSource> dataSourcesLayout;
    private String layoutName;
    /**
     * True when the layout declares no datasources; in that case any non-empty bind is rejected by
     * validateStatic.
     */
    private boolean staticLayout = false;

    public SCUIValidator() {
        dataSourcesLayout = new LinkedHashMap<String, ISCDataSource>();
    }

    /**
     * Type of the element being checked, read only to build error messages; it always holds the
     * last element type set.
     */
    private String uiType;

    @Override
    public void validateListLayout(SCUIListVM listLayoutVM) throws MatrException {

        // Reset on each call so a reused validator does not carry over the static flag of an
        // earlier layout.
        staticLayout = false;
        List<Datasource> datasourceList = listLayoutVM.getDatasources();
        if (datasourceList != null && datasourceList.size() > 0) {

            // Only the first datasource is registered. A bind whose model is another datasource
            // finds no data source and resolves to a null type.
            Datasource modelDatasource = datasourceList.get(0);

            // If no template exists for the var type, nothing is registered. A bind such as
            // "order.total" then makes getDataSource return null, the inner catch in resolveBind
            // leaves the result null, and validateElement throws because no type list contains
            // null.
            if (SCDataSourceRepository.getInstance().existDataSourceTemplate(modelDatasource.getVarType())) {
                ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceTemplate(modelDatasource.getVarType());
                this.dataSourcesLayout.put(modelDatasource.getName(), dataSource);
            }
        } else {
            staticLayout = true;
        }

        // Set before children are visited, because every error message thrown below includes the
        // layout name.
        this.layoutName = listLayoutVM.getName();

        for (Object container : listLayoutVM.getContainers()) {

            // Datasource entries can sit among the containers and are skipped. Every other
            // non-null entry is cast to ISCUIValidate.
            if (container != null && !(container instanceof Datasource)) {
                ((ISCUIValidate) container).validate(this);
            }
        }
    }

    public void validateHorizontalContainer(SCUIHorizontalContainerVM horizontalContainerVM) throws MatrException {
        for (Object container : horizontalContainerVM.getContainers()) {
            if (container != null) {
                ((ISCUIValidate) container).validate(this);
            }
        }
    }

    public void validateVerticalContainer(SCUIVerticalContainerVM verticalContainerVM) throws MatrException {
        for (Object container : verticalContainerVM.getContainers()) {
            if (container != null) {
                ((ISCUIValidate) container).validate(this);
            }
        }
    }

    public void validateElementContainer(SCUIElementContainerVM elementContainerVM) throws MatrException {
        // The single wrapped element is validated with this same validator.
        elementContainerVM.getElement().validate(this);
    }

    public void validateTemplateContainer(SCUITemplate templateContainerVM) throws MatrException {

        try {

            templateContainerVM.getContainer().validate(this);
        } catch (Exception e) {

            throw e;
        }
    }

    public void validateButtonView(SCUIButtonVM buttonViewVM) throws MatrException {

        // Each view method only fixes the accepted type names; all resolution and comparison
        // happen in resolveElement.
        List<String> values = Arrays.asList(Enums.LiteralType.String.toString());

        this.resolveElement(buttonViewVM, values);
    }

    public void validateImageView(SCUIImageVM imageViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.String.toString());

        this.resolveElement(imageViewVM, values);
    }

    public void validateLabelView(SCUILabelVM labelViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.String.toString(), Enums.LiteralType.Integer.toString(),
                Enums.LiteralType.Double.toString(), Enums.LiteralType.Date.toString());

        this.resolveElement(labelViewVM, values);
    }

    public void validateMapViewView(SCUIMapViewVM mapViewViewVM) throws MatrException {

        // Compared as an exact string against the type name the data source reports for the
        // attribute.
        List<String> values = Arrays.asList("Array<Marker>");
        this.resolveElement(mapViewViewVM, values);

    }

    @Override
    public void validatePdfView(SCUIPdfVM pdfViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.String.toString());
        this.resolveElement(pdfViewVM, values);

    }

    public void validateStepperView(SCUIStepperVM stepperViewVM) throws MatrException {

        // The stepper writes its integer step into the bound attribute.
        List<String> values = Arrays.asList(Enums.LiteralType.Integer.toString());

        this.resolveElement(stepperViewVM, values);
    }

    public void validateToogleView(SCUIToogleVM toogleViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.Bool.toString());

        this.resolveElement(toogleViewVM, values);
    }

    public void validateTextfieldView(SCUITextFieldVM textFieldViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.String.toString(), Enums.LiteralType.Integer.toString(),
                Enums.LiteralType.Double.toString(), Enums.LiteralType.Date.toString());

        this.resolveElement(textFieldViewVM, values);
    }

    @Override
    public void validateVideoView(SCUIVideoVM videoViewVM) throws MatrException {

        List<String> values = Arrays.asList(Enums.LiteralType.String.toString());

        this.resolveElement(videoViewVM, values);
    }

    @Override
    public void validateListView(com.calsavio.matrui.views.SCUIListVM listViewVM) throws MatrException {

        // Set here as well as later, because resolveBind below can throw before resolveElement
        // would set it.
        this.uiType = listViewVM.getType();

        if (listViewVM.getTemplateRef() != null) {

            // The bound attribute type, for example "Array<Product>", is resolved even when the
            // template is not found. SCUIValidatorTemplate takes the item type from it.
            SCUITemplate templateResolve = SCUIRepository.getInstance().getUiData().getTemplateByName(listViewVM.getTemplateRef().getName());
            String attributeType = this.resolveBind(listViewVM.getBind());

            if (templateResolve != null) {

                SCUIValidatorTemplate validatorTemplate = new SCUIValidatorTemplate(templateResolve, listViewVM.getTemplateRef(), attributeType, this);
                validatorTemplate.validate();

            } else {
                throw new MatrException.MatrTemplateError("Error trying to resolve binding path '%s'  in UI element '%s' from layout '%s'. Template name '%s' not found.", listViewVM.getBind(), this.getUiType(), this.getLayoutName(), listViewVM.getTemplateRef().getName());
            }

        } else {

            // Without a template only arrays of simple literal types are accepted. A bind typed
            // "Array<String>" passes, while "Array<Product>" fails with the "without using
            // template" message.
            List<String> values = new ArrayList<String>(Arrays.asList("Array<Integer>", "Array<Double>", "Array<Date>", "Array<String>"));

            this.resolveElement(listViewVM, values);

        }
    }

    @Override
    public void validateSpinnerView(SCUISpinnerVM spinnerViewVM) throws MatrException {

        // Same flow as validateListView, applied to spinners.
        this.uiType = spinnerViewVM.getType();

        if (spinnerViewVM.getTemplateRef() != null) {

            SCUITemplate templateResolve = SCUIRepository.getInstance().getUiData().getTemplateByName(spinnerViewVM.getTemplateRef().getName());
            String attributeType = this.resolveBind(spinnerViewVM.getBind());

            if (templateResolve != null) {

                SCUIValidatorTemplate validatorTemplate = new SCUIValidatorTemplate(templateResolve, spinnerViewVM.getTemplateRef(), attributeType, this);
                validatorTemplate.validate();

            } else {
                throw new MatrException.MatrTemplateError("Error trying to resolve binding path '%s'  in UI element '%s' from layout '%s'. Template name '%s' not found.", spinnerViewVM.getBind(), this.getUiType(), this.getLayoutName(), spinnerViewVM.getTemplateRef().getName());
            }

        } else {

            List<String> values = new ArrayList<String>(Arrays.asList("Array<Integer>", "Array<Double>", "Array<Date>", "Array<String>"));

            this.resolveElement(spinnerViewVM, values);

        }
    }

    @Override
    public void validateCrossMenuLayout(SCUICrossMenuVM scuiCrossMenuVM) {

    }


    /**
     * The static check runs before the empty check, so in a static layout every bound element
     * fails and every unbound one passes. In a non-static layout an empty bind skips the type
     * check entirely.
     */
    public void resolveElement(SCUIElementVM element, List<String> types) throws MatrException {

        this.uiType = element.getType();
        this.validateStatic(element.getBind());

        if (!StringUtil.isNullOrEmpty(element.getBind())) {
            this.validateElement(types, element.getBind());
        }
    }

    /**
     * For example, a bind "order.total" whose attribute reports "Double" passes on a label but
     * throws on a button, which accepts only String. The message variant is chosen from uiType.
     */
    public void validateElement(List<String> types, String bind) throws MatrException {

        String attributeType = this.resolveBind(bind);

        if (!types.contains(attributeType)) {

            if (this.getUiType().equals(Enums.UIComponents.List.toString()) || this.getUiType().equals(Enums.UIComponents.Spinner.toString())) {
                throw new MatrException.MatrBindingError("Error trying to bind an UI element '%s' without using template, to an incompatible data type '%s' ('%s') in layout '%s'.", this.getUiType(), attributeType, bind, this.getLayoutName());
            } else {
                throw new MatrException.MatrBindingError("Error trying to bind an UI element '%s' to an incompatible data type '%s' ('%s') in layout '%s'.", this.getUiType(), attributeType, bind, this.getLayoutName());
            }

        }
    }

    /**
     * Resolves a binding path: a single segment is returned as is, "model.attribute"
     * is resolved to the attribute type of the model's data source.
     */
    public String resolveBind(String bind) throws MatrException {

        // Repeated here because template-bound list and spinner views call resolveBind directly
        // without going through resolveElement.
        this.validateStatic(bind);

        String result = null;

        try {

            // Limit 2 splits at the first dot only, so "a.b.c" gives model "a" and attribute
            // "b.c", and the attribute is passed whole to getTypeForAttribute. A null bind throws
            // inside the try and surfaces as MatrBindingError.
            String[] bindItems = bind.split("\\.", 2);

            if (bindItems.length == 1) {

                result = bindItems[0];
            } else if (bindItems.length == 2) {

                String modelPath = bindItems[0];
                String attributePath = bindItems[1];

                String attributeType = null;

                // An unknown model or a failed attribute lookup is logged, but only outside
                // standalone mode. It leaves the result null instead of throwing, so the caller's
                // type check reports the mismatch.
                try {

                    ISCDataSource dataSource = this.getDataSource(modelPath);
                    attributeType = dataSource.getTypeForAttribute(attributePath);

                    if (attributeType != null) {

                        result = attributeType;
                    }

                } catch (Exception ex) {

                    if (!Configuration.isStandaLoneMode()) {
                        Log.e(this.getClass().getName(), ex.getMessage(), ex);
                    }
                }
            }

            return result;
        } catch (Exception ex) {
            throw new MatrException.MatrBindingError("Error trying to resolve binding path '%s' in UI element '%s' from layout '%s'.", bind, this.getUiType(), this.getLayoutName());
        }
    }

    /**
     * SCUIValidatorTemplate overrides this to return its single item data source, whatever the
     * model name.
     */
    public ISCDataSource getDataSource(String modelName) {

        return this.dataSourcesLayout.get(modelName);
    }

    public String getLayoutName() {
        return this.layoutName;
    }

    public String getUiType() {

        return this.uiType;
    }

    /**
     * Used by SCUIValidatorTemplate so that element types are recorded on the outer validator,
     * which supplies the error messages.
     */
    public void setUiType(String uiType) {

        this.uiType = uiType;
    }

    /**
     * Called with a null or empty bind it never throws, which lets unbound elements pass in static
     * layouts.
     */
    private void validateStatic(String bind) throws MatrException.MatrBindingError {

        if (this.staticLayout && !StringUtil.isNullOrEmpty(bind)) {
            throw new MatrException.MatrBindingError("Error trying to bind an UI element '%s'  in the static layout '%s'.", this.getUiType(), this.getLayoutName());
        }
    }
}
