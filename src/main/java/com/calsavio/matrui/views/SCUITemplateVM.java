/*
 * Turns a template's mapper, from binding keys to source strings, into a bind map of
 * SCUIDataSourceValue objects resolved against one data source item. Strings holding placeholder
 * braces are read as an item attribute path and filled from the item's model, walking nested model
 * attributes when the path has dots. Other strings pass through as literal text.
 * resolveMapperWithItem must run before templateBindMap is read, because only it fills the map,
 * and each run replaces the whole map. Every produced value points back to this template.
 */
package com.calsavio.matrui.views;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.template.SCUIDataSourceValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUITemplateVM {

    private String name;
    /**
     * Binding key to source string, either plain text or a placeholder such as {{item.name}}; the
     * LinkedHashMap keeps the declared key order in the bind map.
     */
    private LinkedHashMap<String, String> mapper;
    private LinkedHashMap<String, SCUIDataSourceValue> templateBindMap;

    public LinkedHashMap<String, SCUIDataSourceValue> getTemplateBindMap() {
        return templateBindMap;
    }

    public void setTemplateBindMap(LinkedHashMap<String, SCUIDataSourceValue> templateBindMap) {
        this.templateBindMap = templateBindMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LinkedHashMap<String, String> getMapper() {
        return mapper;
    }

    public void setMapper(LinkedHashMap<String, String> mapper) {
        this.mapper = mapper;
    }

    public void resolveMapperWithItem(ISCDataSourceObject item) {
        LinkedHashMap<String, SCUIDataSourceValue> bindMap = new LinkedHashMap<>();
        // mapper must be set and hold no null values, since each value is tested with contains.
        List<String> keys = new ArrayList<>(mapper.keySet());
        for (String key : keys) {
            String sourceValue = mapper.get(key);
            if(sourceValue.contains("{{") && sourceValue.contains("}}")) {
                bindMap.put(key, setDataSourceValue(item,sourceValue));
            }
            else {
                SCUIDataSourceValue value = new SCUIDataSourceValue();
                value.setValue(sourceValue);
                value.setTemplateRef(this);
                bindMap.put(key, value);
            }
        }
        setTemplateBindMap(bindMap);
    }

    /**
     * Only a model literal can fill placeholders; for any other source the bind string is not
     * parsed.
     */
    public SCUIDataSourceValue setDataSourceValue(ISCDataSourceObject withDataSource, String bindValue) {
        SCUIDataSourceValue dataValue = new SCUIDataSourceValue();
        if (withDataSource instanceof SCModelLiteral && withDataSource != null) {
            Model model = ((SCModelLiteral) withDataSource).getValue();
            if(bindValue.contains("{{") && bindValue.contains("}}")) {
                String value = "";
                // The path is what remains after every '{{item.' and '}}' is removed, so
                // {{item.address.city}} becomes address.city. The value is expected to be a single
                // placeholder, since any surrounding text would stay in the path.
                String attributePath = bindValue.replace("{{item.", "").replace("}}", "");
                Attribute attributeValue = resolveAttributePath(model, attributePath);
                // An unresolved path yields an empty value carrying only the template reference,
                // with no model or attribute name.
                if (attributeValue == null) {
                    dataValue.setValue(value);
                    dataValue.setTemplateRef(this);
                    return dataValue;
                }
                // Doubles get three decimals in the default locale, so 2.5 shows as 2.500; a null
                // attribute value stays an empty string.
                if (attributeValue.getValue() instanceof Double) {
                    value = String.format("%.3f", attributeValue.getValue());
                } else if (attributeValue.getValue() != null) {
                    value = attributeValue.getValue().toString();
                }
                dataValue.setModel(model.getName());
                dataValue.setAttributeName(attributeValue.getName());
                dataValue.setType(attributeValue.getType());
                dataValue.setValue(value);
                // Besides the display text, the raw value, type and source item are kept, which
                // SCUITextFieldVM.update uses to rebuild dates and reach the attribute.
                dataValue.setLiteralValue(attributeValue.getValue());
                dataValue.setDataSourceObject(withDataSource);
                dataValue.setTemplateRef(this);
            }
            else {
                dataValue.setValue(bindValue);
                dataValue.setTemplateRef(this);
            }
        } else if (withDataSource != null) {
            // Strings and booleans give their text, for example true becomes "true"; any other
            // literal leaves the value unset. A null source returns a value with nothing set, not
            // even the template reference.
            if (withDataSource instanceof SCString) {
                dataValue.setValue(((SCString) withDataSource).getString());
            } else if (withDataSource instanceof SCBoolean) {
                dataValue.setValue(Boolean.toString(((SCBoolean) withDataSource).asBoolean()));
            }
            dataValue.setTemplateRef(this);
        }

        return dataValue;
    }

    private Attribute resolveAttributePath(Model fromModel, String pathValue) {
        // Example: address.city first resolves address in fromModel, whose literal must be an
        // SCModelLiteral or the cast throws, then looks up city in that model. Any missing step
        // returns null.
        String[] attributesPaths = pathValue.split("\\.");
        if (attributesPaths.length == 1) {
            if (fromModel.getAttributes().containsKey(pathValue)) {
                return fromModel.getAttributes().get(pathValue);
            } else {
                // An unknown single name returns null; the caller shows an empty value.
                return null;
            }
        } else {
            for (int i = 0; i <= attributesPaths.length - 2; i++) {
                Attribute attribute = resolveAttributePath(fromModel, attributesPaths[i]);
                if (attribute == null) {
                    return null;
                }
                fromModel =((SCModelLiteral) attribute.getLiteral()).getValue();
            }
            return resolveAttributePath(fromModel, attributesPaths[attributesPaths.length -1]);
        }
    }
}
