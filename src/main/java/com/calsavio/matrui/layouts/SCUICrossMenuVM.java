/*
 * View model for a layout deserialized by Jackson under the type name "CrossMenu", with unknown
 * JSON properties ignored. It holds header text, a header line, a list of menu items and a
 * selected index. removeItemsWithoutLayout drops every item whose layout name is not a key in the
 * repository's layouts map. validate passes the model to the validator's cross-menu check.
 */
package com.calsavio.matrui.layouts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.model.SCUICrossMenuItem;
import com.calsavio.matrui.model.SCUIData;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("CrossMenu")
public class SCUICrossMenuVM extends SCUILayout {

    private String header;
    private String headerLine;
    private List<SCUICrossMenuItem> items;
    /**
     * Defaults to 0 when the JSON gives no value.
     */
    private int selectedItem;

    public String getHeaderLine() {
        return headerLine;
    }

    public void setHeaderLine(String headerLine) {
        this.headerLine = headerLine;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public List<SCUICrossMenuItem> getItems() {
        return items;
    }

    public void setItems(List<SCUICrossMenuItem> items) {
        this.items = items;
    }


    /**
     * The items list must be non-null and support removal, or this throws.
     */
    public void removeItemsWithoutLayout(){

        SCUIData scuiData = SCUIRepository.getInstance().getUiData();
        //items without layouts are removed from the list;
        SCUICrossMenuItem menuItem;
        // The size is read again on each pass, so the bound shrinks as items are removed. With
        // items [A, B, C] and B unknown, B is removed at i=1 and C shifts into index 1, which the
        // i-- makes the loop check next.
        for(int i = 0; i<this.items.size(); i++){
            menuItem = this.items.get(i);
            if(!scuiData.getLayoutsMap().containsKey(menuItem.getLayoutName())){
                this.items.remove(menuItem);
                // stay on the same index, the next item has shifted into it
                i--;
            }
        }
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateCrossMenuLayout(this);
    }
}
