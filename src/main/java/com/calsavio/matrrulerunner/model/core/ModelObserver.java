/*
 * Abstract callback that receives a Model and may fail with MatrException.
 */
package com.calsavio.matrrulerunner.model.core;

import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

public abstract class ModelObserver {

    public abstract void notifyModel(Model model) throws MatrException;

}
