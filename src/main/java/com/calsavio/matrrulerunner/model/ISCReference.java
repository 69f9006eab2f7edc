package com.calsavio.matrrulerunner.model;

import com.calsavio.matrrulerunner.model.custom.Model;

/**
 * Interface for a referenced wrapped in SC literal.
 */

public interface ISCReference {

    /**
     * References are keyed by namespace together with the model.
     */
    void addReference(String nameSpace, Model model);

    void removeReference(String nameSpace, Model model);
}
