package com.calsavio.matrui.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.styles.SCUINavigationBarStyle;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrutil.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "ui" part of the app model. Layouts, templates and the navigation bar style come from JSON;
 * the layouts map and the element and container maps are filled at run time, by UIParser and by
 * the element view models each time they update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUIData {

    /**
     * Index into layouts of the layout opened first.
     */
    private int mainLayout;
    /**
     * Null when the JSON has no layouts, because Jackson then leaves the field unset.
     */
    private List<SCUILayout> layouts;
    /**
     * Null when the JSON has no templates; getTemplateByName allows for that.
     */
    private List<SCUITemplate> templates;
    private SCUINavigationBarStyle navigationBarStyle;

    /**
     * Layouts by name; not read from JSON.
     */
    @JsonIgnore
    private Map<String, SCUILayout> layoutsMap = new LinkedHashMap<>();

    /**
     * Linked maps keep insertion order, so lookups and iteration follow the order in which
     * elements were first recorded.
     */
    private Map<String, SCUIElementVM> elementsById = new LinkedHashMap<>();
    private Map<String, List<SCUIElementVM>> elementsByGroup = new LinkedHashMap<>();
    private Map<String, List<SCUIElementVM>> elementsByModelAttribute = new LinkedHashMap<>();
    private Map<String, SCUIContainerVM> containersById = new LinkedHashMap<>();

    public int getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(int mainLayout) {
        this.mainLayout = mainLayout;
    }

    public List<SCUILayout> getLayouts() {
        return layouts;
    }

    public void setLayouts(List<SCUILayout> layouts) {
        this.layouts = layouts;
    }

    public List<SCUITemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<SCUITemplate> templates) {
        this.templates = templates;
    }

    /**
     * Null when the model declares no style; callers that style the bar check for that.
     */
    public SCUINavigationBarStyle getNavigationBarStyle() {
        return navigationBarStyle;
    }

    public void setNavigationBarStyle(SCUINavigationBarStyle navigationBarStyle) {
        this.navigationBarStyle = navigationBarStyle;
    }

    /**
     * Returns the live map, not a copy; callers fill it directly.
     */
    public Map<String, SCUILayout> getLayoutsMap() {
        return layoutsMap;
    }

    /**
     * Null when no template has that name.
     */
    public SCUITemplate getTemplateByName(String name) {
        if (templates != null) {
            for (SCUITemplate template : templates) {
                // Templates without a name are skipped, and a null name argument matches none.
                if (template.getName() != null && template.getName().equals(name)) {
                    return template;
                }
            }
        }
        return null;
    }

    /**
     * Records the element under its identifier (the last one recorded wins), its group and its
     * bind path. Recording the same element again adds nothing to the lists.
     */
    public void addElementToMaps(SCUIElementVM element) {
        if (!StringUtil.isNullOrEmpty(element.getIdentifier())) {
            // A later element with the same identifier replaces the earlier one.
            elementsById.put(element.getIdentifier(), element);
        }
        // Null or empty group and bind values are not recorded.
        addToList(elementsByGroup, element.getGroup(), element);
        addToList(elementsByModelAttribute, element.getBind(), element);
    }

    /**
     * Records a container under its identifier; containers without one are not recorded.
     */
    public void addContainerToMaps(SCUIContainerVM container) {
        if (!StringUtil.isNullOrEmpty(container.getIdentifier())) {
            containersById.put(container.getIdentifier(), container);
        }
    }

    public SCUIElementVM elementWithId(String identifier) {
        return elementsById.get(identifier);
    }

    /**
     * Never null: an unknown group gives an empty list.
     */
    public List<SCUIElementVM> elementsInGroup(String group) {
        List<SCUIElementVM> elements = elementsByGroup.get(group);
        // The fallback is a fresh list on each call; adding to it records nothing in the map.
        return elements != null ? elements : new ArrayList<SCUIElementVM>();
    }

    /**
     * Elements bound to the given path, e.g. "Client.name"; never null.
     */
    public List<SCUIElementVM> elementsInModelAttribute(String modelAttribute) {
        List<SCUIElementVM> elements = elementsByModelAttribute.get(modelAttribute);
        return elements != null ? elements : new ArrayList<SCUIElementVM>();
    }

    public SCUIContainerVM containerWithId(String identifier) {
        return containersById.get(identifier);
    }

    private void addToList(Map<String, List<SCUIElementVM>> map, String key, SCUIElementVM element) {
        if (!StringUtil.isNullOrEmpty(key)) {
            List<SCUIElementVM> elements = map.get(key);
            if (elements == null) {
                elements = new ArrayList<>();
                map.put(key, elements);
            }
            // Elements are recorded again on every update, so this check keeps one entry per
            // element. The check costs time linear in the list size.
            if (!elements.contains(element)) {
                elements.add(element);
            }
        }
    }
}
