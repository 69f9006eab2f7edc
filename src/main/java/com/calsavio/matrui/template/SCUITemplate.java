/*
 * Describes a named UI template whose root is a container tree. bindingOfElement walks that tree
 * recursively and sets one data source item on every node it recognises. On leaf views it applies
 * the SCUIDataSourceValue entry keyed by the view's bind string. validate hands the template to
 * the validator's validateTemplateContainer, and SCUIValidator's version then validates the root
 * container with the same validator.
 */
package com.calsavio.matrui.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.containers.SCUIElementContainerVM;
import com.calsavio.matrui.containers.SCUIHorizontalContainerVM;
import com.calsavio.matrui.containers.SCUIVerticalContainerVM;
import com.calsavio.matrui.validators.ISCUIValidate;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrui.views.SCUIImageVM;
import com.calsavio.matrui.views.SCUILabelVM;
import com.calsavio.matrui.views.SCUIMapViewVM;
import com.calsavio.matrui.views.SCUIPdfVM;
import com.calsavio.matrui.views.SCUITextFieldVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrui.views.SCUIVideoVM;
import com.calsavio.matrutil.MatrException;

import java.util.LinkedHashMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SCUITemplate implements ISCUIValidate{
	
	private String name;
	private SCUIContainerVM container;
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SCUIContainerVM getContainer() {
		return container;
	}

	public void setContainer(SCUIContainerVM container) {
		this.container = container;
	}
			
	/**
	 * Binding de los elementos de la interfaz para un campo de tipo template
	 * @param container
	 * @param dataSourceValues
	 * @param dataSourceObjectItem
	 */
	public void bindingOfElement(Object container, LinkedHashMap<String, SCUIDataSourceValue> dataSourceValues, ISCDataSourceObject dataSourceObjectItem){
		
		// The parameter is an Object because the recursion passes both containers and leaf views
		// through one method. Each branch first stamps the item on the node, then either recurses
		// into children or looks up the node's bind key. A node that matches no branch is left
		// untouched, and none of its children are visited.
		if(container instanceof SCUIHorizontalContainerVM){
			
			SCUIHorizontalContainerVM horizontalContainer = (SCUIHorizontalContainerVM)container;
			horizontalContainer.setDataSourceObjectItem(dataSourceObjectItem);
			
			// Children get the same map and item, so a single call binds a whole subtree to one
			// data source item.
			for(Object o:horizontalContainer.getContainers()){
				this.bindingOfElement(o, dataSourceValues, dataSourceObjectItem);
			}
		}else if(container instanceof SCUIVerticalContainerVM){
			
			SCUIVerticalContainerVM verticalContainer = (SCUIVerticalContainerVM)container;
			verticalContainer.setDataSourceObjectItem(dataSourceObjectItem);
			
			
			for(Object o:verticalContainer.getContainers()){
				this.bindingOfElement(o, dataSourceValues, dataSourceObjectItem);
			}
		}else if(container instanceof SCUIElementContainerVM){
			
			SCUIElementContainerVM elementContainer = (SCUIElementContainerVM) container;
			elementContainer.setDataSourceObjectItem(dataSourceObjectItem);
			
			// An element container wraps exactly one element, which is recursed into like any
			// other node.
			this.bindingOfElement(elementContainer.getElement(), dataSourceValues, dataSourceObjectItem);
		}else if(container instanceof SCUILabelVM){
			
			SCUILabelVM label = (SCUILabelVM) container;
			label.setDataSourceObjectItem(dataSourceObjectItem);
			
			// The map is keyed by bind string; a key that is missing, or a null bind, gives null,
			// and the label keeps its current model and attribute.
			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(label.getBind());
			
			if(sDataSourceValue != null){				
				sDataSourceValue.configureElement(label);
			}			
		}else if(container instanceof SCUITextFieldVM){
			
			SCUITextFieldVM textFieldVM = (SCUITextFieldVM) container;
			textFieldVM.setDataSourceObjectItem(dataSourceObjectItem);
			
			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(textFieldVM.getBind());
			
			if(sDataSourceValue != null){
				sDataSourceValue.configureElement(textFieldVM);
			}
			
		} else if (container instanceof SCUIButtonVM) {

			SCUIButtonVM buttonVM = (SCUIButtonVM) container;
			buttonVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(buttonVM.getBind());

			if (sDataSourceValue != null) {

				sDataSourceValue.configureElement(buttonVM);
			}
		} else if (container instanceof SCUIImageVM) {

			SCUIImageVM imageVM = (SCUIImageVM) container;
			imageVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(imageVM.getBind());

			if (sDataSourceValue != null) {

				sDataSourceValue.configureElement(imageVM);
			}
		} else if (container instanceof SCUIToogleVM && ((SCUIToogleVM) container).getToogleType() == SCUIToogleVM.ToogleType.SWITCH) {

			SCUIToogleVM switchVM = (SCUIToogleVM) container;
			switchVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(switchVM.getBind());

			if (sDataSourceValue != null) {

				sDataSourceValue.configureElement(switchVM);
			}
		} else if (container instanceof SCUIToogleVM && ((SCUIToogleVM) container).getToogleType() == SCUIToogleVM.ToogleType.CHECKBOX) {
			SCUIToogleVM checkboxVM = (SCUIToogleVM) container;
			checkboxVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(checkboxVM.getBind());
			if (sDataSourceValue != null) {
				sDataSourceValue.configureElement(checkboxVM);
			}
		} else if (container instanceof SCUIVideoVM) {
			SCUIVideoVM videoVM = (SCUIVideoVM) container;
			videoVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(videoVM.getBind());
			if (sDataSourceValue != null) {
				sDataSourceValue.configureElement(videoVM);
			}
		} else if (container instanceof SCUIPdfVM) {
			SCUIPdfVM pdfVM = (SCUIPdfVM) container;
			pdfVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(pdfVM.getBind());
			if (sDataSourceValue != null) {
				sDataSourceValue.configureElement(pdfVM);
			}
		} else if (container instanceof SCUIMapViewVM) {
			SCUIMapViewVM mapViewVM = (SCUIMapViewVM) container;
			mapViewVM.setDataSourceObjectItem(dataSourceObjectItem);

			SCUIDataSourceValue sDataSourceValue = dataSourceValues.get(mapViewVM.getBind());
			if (sDataSourceValue != null) {
				sDataSourceValue.configureElement(mapViewVM);
			}
		}

	}

	/**
	 * Double dispatch: the validator decides what checking a template means, so this class depends
	 * only on the interface.
	 */
	@Override
	public void validate(ISCUIValidator validator) throws MatrException {
		validator.validateTemplateContainer(this);
	}
}
