package com.calsavio.matrui;

import android.util.Log;

import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.containers.SCUIElementContainerVM;
import com.calsavio.matrui.containers.SCUIHorizontalContainerVM;
import com.calsavio.matrui.containers.SCUIVerticalContainerVM;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUIData;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrui.validators.SCUIValidator;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIToogleSwitchVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.MatrException;

import java.util.List;

/**
 * Fills the UI repository from the parsed "ui" part of the app model; the counterpart of
 * RuleRunnerParser for the data part.
 */
public class UIParser {

    public UIParser() {
    }

    /**
     * This method receives the "ui" part of the application's structured data, loaded from a JSON
     * file, and makes it the UI repository: layouts are registered by name, toggles get their
     * type, elements and containers of the layouts are recorded in the lookup maps, and every
     * layout's bindings are validated against the data source types.
     *
     * @throws MatrException in case a layout binds an element to an incompatible data type. The
     *                       data models must already be parsed (RuleRunnerParser), since the
     *                       validation looks their types up.
     */
    public void parse(SCUIData ui) throws MatrException {
        try {
            // Set first: the validation below reads templates through the repository.
            SCUIRepository.getInstance().setUiData(ui);

            if (ui.getLayouts() != null) {
                for (SCUILayout layout : ui.getLayouts()) {
                    // A later layout with the same name replaces the earlier one in the map,
                    // though both are still walked and validated.
                    ui.getLayoutsMap().put(layout.getName(), layout);
                    this.parseLayout(layout, ui);
                }
            }

            // Template elements are only prototypes for rows, so they get their toggle type but
            // are not recorded in the maps.
            if (ui.getTemplates() != null) {
                for (SCUITemplate template : ui.getTemplates()) {
                    this.parseContainer(template.getContainer(), null);
                }
            }

            // Validation runs in a second pass, after every layout and template has been walked,
            // so all toggle types are set before any layout validates.
            if (ui.getLayouts() != null) {
                for (SCUILayout layout : ui.getLayouts()) {
                    // A validator keeps the state of one layout, so each layout gets its own.
                    layout.validate(new SCUIValidator());
                }
            }

        } catch (MatrException ex) {
            // Any MatrException marks the app as failed to load and is rethrown. Standalone mode
            // skips only the Android log call.
            ContextInformation.getInstance().setErrorLoadingApp(true);
            if (!Configuration.isStandaLoneMode()) {
                Log.e(UIParser.class.getName(), ex.getMessage(), ex);
            }
            throw ex;
        }
    }

    /**
     * A cross menu holds no elements; a table's containers and navigation bar buttons are walked.
     */
    private void parseLayout(SCUILayout layout, SCUIData ui) {
        // Layouts of other types are registered by name, but none of their contents are walked.
        if (layout instanceof SCUIListVM) {
            SCUIListVM listVM = (SCUIListVM) layout;
            if (listVM.getContainers() != null) {
                for (Object container : listVM.getContainers()) {
                    this.parseContainer(container, ui);
                }
            }
            if (listVM.getNavigationBar() != null) {
                this.parseButtons(listVM.getNavigationBar().getLeftButtons(), ui);
                this.parseButtons(listVM.getNavigationBar().getRightButtons(), ui);
            }
        }
    }

    private void parseButtons(List<SCUIButtonVM> buttons, SCUIData ui) {
        if (buttons != null) {
            // Each button is walked like a container tree, so it is recorded by whichever branch
            // its class matches.
            for (Object button : buttons) {
                this.parseContainer(button, ui);
            }
        }
    }

    /**
     * Walks a container tree depth-first. Data source declarations are skipped; with a null ui
     * nothing is recorded in the maps.
     */
    private void parseContainer(Object container, SCUIData ui) {
        // A null entry in any list is skipped rather than stopping the walk.
        if (container == null || container instanceof Datasource) {
            return;
        }

        // Select and List elements may stand directly in a containers list.
        if (container instanceof SCUIElementVM) {
            this.parseElement((SCUIElementVM) container, ui);
            return;
        }

        if (ui != null) {
            // The cast assumes every entry that is neither element nor data source is a container;
            // anything else throws ClassCastException.
            ui.addContainerToMaps((SCUIContainerVM) container);
        }

        // Children are walked only for these three container kinds. Other containers are recorded
        // without descending into them.
        if (container instanceof SCUIHorizontalContainerVM) {
            List<?> children = ((SCUIHorizontalContainerVM) container).getContainers();
            if (children != null) {
                for (Object child : children) {
                    this.parseContainer(child, ui);
                }
            }
        } else if (container instanceof SCUIVerticalContainerVM) {
            List<?> children = ((SCUIVerticalContainerVM) container).getContainers();
            if (children != null) {
                for (Object child : children) {
                    this.parseContainer(child, ui);
                }
            }
        } else if (container instanceof SCUIElementContainerVM) {
            // The single element goes through the same walk, so a null element is skipped.
            this.parseContainer(((SCUIElementContainerVM) container).getElement(), ui);
        }
    }

    /**
     * The JSON type of a toggle survives only as its class: "Switch" builds SCUIToogleSwitchVM,
     * "Checkbox" the plain SCUIToogleVM.
     */
    private void parseElement(SCUIElementVM element, SCUIData ui) {
        if (element instanceof SCUIToogleVM) {
            ((SCUIToogleVM) element).setToogleType(element instanceof SCUIToogleSwitchVM
                    ? SCUIToogleVM.ToogleType.SWITCH : SCUIToogleVM.ToogleType.CHECKBOX);
        }
        // Recorded after its toggle type is set.
        if (ui != null) {
            ui.addElementToMaps(element);
        }
    }
}
