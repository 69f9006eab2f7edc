package com.calsavio.matrrulerunner.model.core;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

/**
 * Refreshes the screen elements bound to an attribute path of a model, such as "address.street",
 * when anything on that path changes. The elements recognise the update by the hash code of the
 * path's first attribute in the model.
 */
public class ModelUIObserver extends ModelObserver {
    private String attributePath;

    public ModelUIObserver(String attributePath) {
        this.attributePath = attributePath;
    }

    @Override
    public void notifyModel(Model model) throws MatrException {
        // The path is cut down to its first attribute, so "address.street" looks up "address". An
        // unknown attribute updates nothing.
        Attribute attribute = model.getAttribute(model.getNameAttributeInModel(this.attributePath));
        if (attribute != null) {
            MatrApp.getObserver().matrAttributesUpdated(attribute.hashCode());
        }
    }

    /**
     * Observers of the same path are equal, so a model keeps only one of them per path however
     * many elements bind it.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ModelUIObserver)) {
            return false;
        }
        String otherPath = ((ModelUIObserver) other).attributePath;
        // Two observers with null paths are equal.
        return attributePath == null ? otherPath == null : attributePath.equals(otherPath);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal paths give equal hashes, and a null path gives 0.
        return attributePath == null ? 0 : attributePath.hashCode();
    }
}
