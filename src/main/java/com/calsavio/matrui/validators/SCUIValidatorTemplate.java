/*
 * Validates the elements inside a template used by a list or spinner view. The constructor takes
 * the template, the view's template reference, the bound attribute type and the outer validator,
 * and derives the item data source name from the attribute type. validate walks the template
 * through the inherited visitor methods. The overridden resolveElement maps each element bind
 * through the reference's mapper into a path on the item data source before the inherited type
 * check runs. uiType and layout name are read from the outer validator, and getDataSource returns
 * the one item data source for any model name.
 */
package com.calsavio.matrui.validators;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUITemplateVM;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.Arrays;
import java.util.List;

public class SCUIValidatorTemplate extends SCUIValidator {

    private ISCDataSource dataSourceTemplate;
    private SCUITemplate template;
    private SCUITemplateVM templateRef;
    private String attributeType;
    private SCUIValidator validator;
    /**
     * The item type name taken from attributeType; it also replaces "{{item" in mapped binds.
     */
    private String dataSourceName;

    public SCUIValidatorTemplate(SCUITemplate template, SCUITemplateVM templateRef, String attributeType, SCUIValidator validator) throws MatrException {

        this.template = template;
        this.templateRef = templateRef;
        this.attributeType = attributeType;
        this.validator = validator;

        // Runs after validator is assigned, because its error path reads uiType and layout name
        // through that field.
        this.resolveDataSourceTemplate(attributeType);
    }

    public void validate() throws MatrException {

        try {

            // template.validate calls validateTemplateContainer on this object, which visits the
            // template's container with this object, so every leaf view reaches the overridden
            // resolveElement.
            this.template.validate(this);
        } catch (Exception e) {

            throw e;
        }
    }

    @Override
    public void resolveElement(SCUIElementVM element, List<String> types) throws MatrException {

        this.validator.setUiType(element.getType());

        // An element whose bind is empty or absent from the mapper gets no type check at all.
        if (!StringUtil.isNullOrEmpty(element.getBind()) && this.templateRef.getMapper().containsKey(element.getBind())) {

            String mapperResult = this.templateRef.getMapper().get(element.getBind());

            if (mapperResult.contains("{{item")) {

                // With dataSourceName "Product" and the mapped value "{{item.price}}", the result
                // is "Product.price". resolveBind then splits it into model "Product" and
                // attribute "price", and getDataSource ignores the model part.
                mapperResult = mapperResult.replace("{{item", this.dataSourceName).replace("}}", "");

                super.validateElement(types, mapperResult);
            } else {

                // A mapped value that does not refer to the item is rejected.
                throw new MatrException.MatrBindingError("Error trying to resolve binding path '%s' in UI element '%s' from layout '%s'.", element.getBind(), this.getUiType(), this.getLayoutName());
            }

        }

    }

    private void resolveDataSourceTemplate(String attributeType) throws MatrException {

        // "Array<Product>" becomes "Array|Product", whose last part is "Product". A nested
        // "Array<Array<Product>>" also ends in "Product", and a plain "Product" yields itself. A
        // null attributeType throws NullPointerException here, before the try.
        String splitSource = attributeType.replace("<", "|").replace(">", "");
        List<String> splitAttr = Arrays.asList(splitSource.split("\\|"));

        if (splitAttr != null && splitAttr.size() > 0) {

            try {

                this.dataSourceName = splitAttr.get(splitAttr.size() - 1);

                // The name is looked up as a data source only when Value.parseNullValue returns an
                // SCModelLiteral for it; otherwise dataSourceTemplate stays null.
                Object modelValue = Value.parseNullValue(this.dataSourceName, null);

                if (modelValue instanceof SCModelLiteral) {

                    ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(this.dataSourceName);

                    if (dataSource != null) {

                        this.dataSourceTemplate = dataSource;
                    }
                }

            } catch (Exception ex) {

                throw new MatrException.MatrBindingError("Error trying to resolve binding path '%s' in UI element '%s' from layout '%s'.", attributeType, this.getUiType(), this.getLayoutName());
            }
        }

    }

    @Override
    public ISCDataSource getDataSource(String modelName) {

        // The model name is ignored because a template sees only the item data source.
        return this.dataSourceTemplate;
    }

    @Override
    public String getUiType() {

        // Delegated so that messages name the element and layout the outer validator is currently
        // on, which resolveElement keeps current through setUiType.
        return this.validator.getUiType();
    }

    @Override
    public String getLayoutName() {

        return this.validator.getLayoutName();
    }
}
