/*
 * Exposes the same cloud persistence operations as the private variant, under the public
 * persistence namespace returned by getNameSpace. Every forwarded call passes false as the private
 * flag. Overloads taking an SCBoolean unwrap it with isBool and pass it as the session-check
 * argument, and the plain overloads pass false for that check. No state is held, so results and
 * exceptions come from the inherited SCCloudPersistence methods.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCCloudPublicPersistence extends SCCloudPersistence{

    public SCCloudPublicPersistence() {
    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.cloudPersistence.toString();
    }

    /**
     * Behaves like the two-argument save with no session check.
     */
    public void save(SCModelLiteral modelLiteral) throws MatrException{
        saveModel(modelLiteral, false, false);
    }

    public void save(SCModelLiteral modelLiteral, SCBoolean shouldCheckForValidSession) throws MatrException{
        // saveModel's argument order is model, private flag, then session check.
        saveModel(modelLiteral, false, shouldCheckForValidSession.isBool());
    }

    public void saveCollection(SCList listOfModels) throws MatrException{
        saveModelCollection(listOfModels, false);
    }

    public SCLiteral get(SCString path) throws MatrException{
        // getFirebaseModel takes the session check second and the private flag third, the reverse
        // of saveModel. Mixing up the two literals would silently change the request.
        return getFirebaseModel(path, false, false, null);

    }

    public SCLiteral get(SCString path, SCBoolean shouldCheckForValidSession) throws MatrException {
        return getFirebaseModel(path, shouldCheckForValidSession.isBool(), false, null);
    }

    public SCLiteral load(SCModelLiteral modelLiteral) throws MatrException {
        return loadModel(modelLiteral, false);
    }

    /**
     * The model literal identifies the node to remove, and the deletion is done by the inherited
     * removeFirebaseNode.
     */
    public void remove(SCModelLiteral modelLiteral) throws MatrException {
        removeFirebaseNode(modelLiteral, false);
    }


    public SCLiteral getWithFilter(SCFilterLiteral filterLiteral) throws MatrException {
        return getWithFilter(filterLiteral,false,false);
    }

    /**
     * boolLiteral fills the session-check position, just as shouldCheckForValidSession does in the
     * two-argument get.
     */
    public SCLiteral getWithFilter(SCFilterLiteral filterLiteral, SCBoolean boolLiteral) throws MatrException {
        return getWithFilter(filterLiteral,boolLiteral.isBool(),false);
    }

    /**
     * The paging helpers forward the page fetcher unchanged with only the public flag added. Any
     * paging position is handled by the inherited methods.
     */
    public SCLiteral getNextPage(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return getNextPage(pageFetcherLiteral,false);

    }

    public SCLiteral getPreviousPage(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return getPreviousPage(pageFetcherLiteral,false);
    }

    public SCLiteral resetPages(SCPageFetcherLiteral pageFetcherLiteral) throws MatrException{
        return resetPages(pageFetcherLiteral,false);
    }

    /**
     * The array, map and increment helpers have no session-check overload and pass false as their
     * last argument.
     */
    public SCLiteral appendToArray(SCModelLiteral modelLiteral, SCString key, Object element) throws MatrException{
        return appendToArray(modelLiteral,key,element,false);
    }

    public SCLiteral removeFromArray(SCModelLiteral modelLiteral, SCString key, Object element) throws MatrException{
        return removeFromArray(modelLiteral,key,element,false);
    }

    public SCLiteral increment(SCModelLiteral modelLiteral, SCString key, SCNumeric element) throws MatrException{
        return increment(modelLiteral,key,element,false);
    }

    public SCLiteral appendToMap(SCModelLiteral modelLiteral, SCString key, SCString mapKey,Object element) throws MatrException{
        return appendToMap(modelLiteral,key,mapKey,element,false);
    }

    /**
     * The entry is removed by mapKey within the field named by key.
     */
    public SCLiteral removeFromMap(SCModelLiteral modelLiteral, SCString key, SCString mapKey) throws MatrException{
        return removeFromMap(modelLiteral,key,mapKey,false);

    }

}
