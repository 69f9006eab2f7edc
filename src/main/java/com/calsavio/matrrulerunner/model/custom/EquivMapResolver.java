/*
 * Resolves rule attribute names through a nested equivalence map: outer keys are model names, and
 * each value maps rule attribute names to replacement keys.
 */
package com.calsavio.matrrulerunner.model.custom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EquivMapResolver {

    private LinkedHashMap equivMapGeneral;

    public EquivMapResolver(LinkedHashMap equiMap) {
        this.equivMapGeneral = equiMap;
    }

    public LinkedHashMap getEquivMapForModelName(String modelName) {
        if(equivMapGeneral!=null) {
            Object entryObject = equivMapGeneral.get(modelName);
            // An entry that is not a map yields null, as does a null outer map.
            if(entryObject instanceof Map)
                return (LinkedHashMap) entryObject;
        }
        return null;
    }

    public String getKeyWithModelNameAndAttributeName(String ruleModelName, String ruleAttributeName){
        String returnKey= null;
        if(equivMapGeneral!=null){
            //buscar en el mapa de equivalencias
            //si es null o no esta se devuelve el mismo valor de entrada
            LinkedHashMap modelMap = (LinkedHashMap)equivMapGeneral.get(ruleModelName);
            if(modelMap!=null)
                returnKey = (String)modelMap.get(ruleAttributeName);
        }

        // Falls back to the given attribute name when the model or the attribute has no mapping.
        return returnKey!=null?returnKey:ruleAttributeName;
    }
}
