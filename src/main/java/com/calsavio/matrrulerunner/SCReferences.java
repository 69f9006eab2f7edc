package com.calsavio.matrrulerunner;

import com.calsavio.matrrulerunner.model.custom.Model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Process-wide holder for helpers that edit reference lists. It keeps no state of its own; the
 * caller owns each map.
 */
public class SCReferences {
    private static SCReferences instance = null;

    public static SCReferences getInstance() {
        if (instance == null) {
            instance = new SCReferences();
        }
        return instance;
    }

    /**
     * Adding the same model twice under one name keeps both entries, so duplicates are allowed.
     */
    public void addReference(LinkedHashMap<String, List<Model>> references, String attrName, Model refModel) {

        if(references.containsKey(attrName)) {
            //if refAttr is contained into references dictionary, then add current model to reference list
            references.get(attrName).add(refModel);
        } else {
            //else create first reference
            references.put(attrName, new ArrayList<Model>() {{
                add(refModel);
            }});
        }
    }

    public void removeReference(LinkedHashMap<String, List<Model>> references, String attrName, Model refModel) {
        if (references.containsKey(attrName)) {

            //if refAttr is contained into references dictionary, then remove current model to reference list
            List<Model> mdl = references.get(attrName);
            // List.remove drops only the first equal entry, so a model added twice stays in the
            // list once. An unknown name or model is ignored.
            if (mdl.contains(refModel)) {
                mdl.remove(refModel);
            }
        }
    }
}
