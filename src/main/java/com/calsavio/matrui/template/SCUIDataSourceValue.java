/*
 * Holds one binding entry for a template field: the model and attribute a UI element binds to, a
 * type tag, a raw value, an optional literal, a data source object and the template reference.
 * SCUITemplate.bindingOfElement looks an entry up by an element's bind key and calls
 * configureElement, which copies the binding onto that element. Jackson skips unknown JSON
 * properties when it reads this class.
 */
package com.calsavio.matrui.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUITemplateVM;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SCUIDataSourceValue {
	
	private SCUITemplateVM templateRef;
	private String value;
	private String model;
	private String attributeName;
	private String type;
	private Object literalValue;
	
	/**
	 * Objeto de tipo ISCDataSourceObject
	 */
	private ISCDataSourceObject dataSourceObject;
		
	
	public SCUITemplateVM getTemplateRef() {
		return templateRef;
	}

	public void setTemplateRef(SCUITemplateVM templateRef) {
		this.templateRef = templateRef;
	}

	public ISCDataSourceObject getDataSourceObject() {
		return dataSourceObject;
	}

	public void setDataSourceObject(ISCDataSourceObject dataSourceObject) {
		this.dataSourceObject = dataSourceObject;
	}

	public String getValue() {
		return value;
	}

	public String getModel() {
		return model;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void setModel(String model) {
		this.model = model;
	}
	
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
		
	public Object getLiteralValue() {
		return literalValue;
	}

	public void setLiteralValue(Object literalValue) {
		this.literalValue = literalValue;
	}

	/**
	 * Only model, attributeName and templateRef reach the element. The value, type, literalValue
	 * and dataSourceObject fields are not copied, and the element must be non-null.
	 */
	public void configureElement(SCUIElementVM element){
		element.setModel(model);
		element.setAttribute(attributeName);
		element.setTemplateRef(templateRef);
	}
}
