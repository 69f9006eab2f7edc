/*
 * Base for collection literals. It keeps a list of generic type names and a map from property key
 * to the Model objects that reference this collection. addReference and removeReference hand that
 * map to the SCReferences singleton to change it. notifyReferences walks the map and calls
 * notifyObservers on each referencing model with its key. In this class getTypeGeneric and getOf
 * return null and setOf does nothing.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.SCReferences;
import com.calsavio.matrrulerunner.model.ISCReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SCCollection extends SCSimpleCallableLiteral implements ISCReference {
    private List<String> ofGeneric;
    /**
     * A LinkedHashMap iterates keys in insertion order, so notifyReferences visits property keys
     * in the order they were first added.
     */
    protected LinkedHashMap<String, List<Model>> references;

    public SCCollection() {
        ofGeneric = new ArrayList<String>();
        references = new LinkedHashMap<String, List<Model>>();
    }

    public List<String> getOfGeneric() {
        return ofGeneric;
    }

    public void setOfGeneric(List<String> list) {
        ofGeneric = list;
    }

    /**
     * Recurses through getOf, so each nesting level of a collection of collections appends one
     * type name, outermost first. A literal that is not a collection adds nothing. Because getOf
     * here returns null, the recursion stops after one level.
     */
    public void addOfGeneric(SCLiteral scLiteral){
        if(scLiteral instanceof SCCollection) {
            String type = getTypeGeneric(scLiteral);
            ofGeneric.add(type);
            if (((SCCollection) scLiteral).getOf() != null) {
                this.addOfGeneric(((SCCollection)scLiteral).getOf());
            }
        }
    }

    public String getTypeGeneric(SCLiteral scLiteral){
        return null;
    }

    public void addReference(String propertyKey, Model model){
        SCReferences.getInstance().addReference(references,propertyKey,model);
    }

    public void removeReference(String propertyKey, Model model){
        SCReferences.getInstance().removeReference(references,propertyKey,model);
    }

    /**
     * A MatrException from any notifyObservers call ends the loop, so models later in the map are
     * not notified.
     */
    protected void notifyReferences() throws MatrException{
        for( Map.Entry<String, List<Model>> entry: references.entrySet()){
            for(Model reference : entry.getValue()){
                reference.notifyObservers(entry.getKey());
            }
        }
    }

    public SCLiteral getOf(){
        return null;
    };
    public void setOf(SCLiteral of){};


}
