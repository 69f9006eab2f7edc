/*
 * Exposes cloud persistence operations to rules under the private persistence namespace returned
 * by getNameSpace. Each method forwards to an inherited SCCloudPersistence method and sets that
 * method's private flag to true, where the public variant passes false. Overloads taking an
 * SCBoolean unwrap it with isBool and pass it as the session-check argument. The one-argument
 * save, get and getWithFilter pass false for that check instead. No state is kept here, so every
 * result and exception comes from the inherited method.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCCloudPrivatePersistence extends SCCloudPersistence{

    public SCCloudPrivatePersistence() {
    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.cloudPrivatePersistence.toString();
    }


    /**
     * Behaves like the two-argument save with the session check switched off.
     */
    public void save(SCModelLiteral modelLiteral) throws MatrException{
        saveModel(modelLiteral, true, false);
    }

    /**
     * saveModel takes the private flag second and the session check third.
     */
    public void save(SCModelLiteral modelLiteral, SCBoolean shouldCheckForValidSession) throws MatrException{
        saveModel(modelLiteral, true, shouldCheckForValidSession.isBool());
    }

    public void saveCollection(SCList listOfModels) throws MatrException{
        saveModelCollection(listOfModels, true);
    }

    /**
     * The trailing null is passed unchanged as getFirebaseModel's fourth argument.
     */
    public SCLiteral get(SCString path) throws MatrException {
        // getFirebaseModel takes the session check before the private flag, which is the reverse
        // of saveModel's order. Swapping these two literals would change which check is applied.
        return getFirebaseModel(path, false, true, null);
    }

    public SCLiteral get(SCString path, SCBoolean shouldCheckForValidSession) throws MatrException {
        return getFirebaseModel(path, shouldCheckForValidSession.isBool(), true, null);
    }

    public SCLiteral load(SCModelLiteral modelLiteral) throws MatrException {
        return loadModel(modelLiteral, true);
    }

    public void remove(SCModelLiteral modelLiteral) throws MatrException {
        removeFirebaseNode(modelLiteral, true);
    }

    /**
     * getWithFilter uses the same order as getFirebaseModel: filter, session check, then private
     * flag.
     */
    public SCLiteral getWithFilter(SCFilterLiteral filterLiteral) throws MatrException {
        return getWithFilter(filterLiteral,false,true);
    }



    public SCLiteral getWithFilter(SCFilterLiteral filterLiteral, SCBoolean shouldCheckForValidSession) throws MatrException {
        return getWithFilter(filterLiteral,shouldCheckForValidSession.isBool(),true);
    }

    /**
     * The paging, array, map and increment helpers have no session-check overload. They only
     * append the private flag as the last argument of the inherited call.
     */
    public SCLiteral getNextPage(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return getNextPage(pageFetcherLiteral,true);

    }

    public SCLiteral getPreviousPage(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return getPreviousPage(pageFetcherLiteral,true);
    }

    public SCLiteral resetPages(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return resetPages(pageFetcherLiteral,true);
    }


    /**
     * The element is passed on as an untyped Object. Its type is handled by the inherited
     * appendToArray.
     */
    public SCLiteral appendToArray(SCModelLiteral modelLiteral, SCString key, Object element) throws MatrException{
        return appendToArray(modelLiteral,key,element,true);
    }

    public SCLiteral removeFromArray(SCModelLiteral modelLiteral, SCString key, Object element) throws MatrException{
        return removeFromArray(modelLiteral,key,element,true);
    }

    /**
     * Unlike the array and map helpers, increment requires an SCNumeric amount.
     */
    public SCLiteral increment(SCModelLiteral modelLiteral, SCString key, SCNumeric element) throws MatrException{
        return increment(modelLiteral,key,element,true);
    }

    public SCLiteral appendToMap(SCModelLiteral modelLiteral, SCString key, SCString mapKey,Object element) throws MatrException{
        return appendToMap(modelLiteral,key,mapKey,element,true);
    }

    /**
     * The entry is named by mapKey inside the field named by key, and no element value is needed.
     */
    public SCLiteral removeFromMap(SCModelLiteral modelLiteral, SCString key, SCString mapKey) throws MatrException{
        return removeFromMap(modelLiteral,key,mapKey,true);

    }

}
