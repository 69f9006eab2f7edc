/*
 * Gives simple literals a per-instance table of callable methods and dispatches rule-level method
 * calls against it. Subclasses fill the table through registerMethodToSignatureName. call looks up
 * the specs for the called name and lets MatrUtils.resolveParams choose a Java method name and
 * parameter classes. It then validates the arguments with CallableValidationsHelper and invokes
 * the method on this object. The receiver variant then runs notifyChange, which reads the
 * subclass's didChange flag and informs observers of the variable or model attribute the call went
 * through.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.CallableValidationsHelper;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCAttributeLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SCSimpleCallableLiteral extends SCSimpleLiteral implements ISCCallable{
    /**
     * Maps each rule-level method name to its registered specs in registration order. A spec holds
     * the Java method name at index 0 and its parameter classes at index 1, and may carry further
     * entries.
     */
    private Map<String, List<Object[]>> methodMap = new HashMap<>();

    /**
     * Appends, so one name can hold several overloads; registering the same spec twice keeps both
     * copies.
     */
    public void registerMethodToSignatureName(Object[] methodSpec, String signatureName) {

        List<Object[]> array;
        if (methodMap.containsKey(signatureName))    array = methodMap.get(signatureName);
        else                                        array = new ArrayList<>();

        array.add(methodSpec);

        methodMap.put(signatureName, array);
    }

    /**
     * Returns null, not an empty list, for an unregistered name; call uses that null to report an
     * undeclared method.
     */
    public List<Object[]> methodForSignatureName(String signatureName) {
        return methodMap.get(signatureName);
    }

    @Override
    public SCLiteral call(SCCallSignature callSignature) throws com.calsavio.matrutil.MatrException {

        if (callSignature instanceof SCCallMethod) {

            // Endpoint literals serve a rule's call(...) through callService. The rename is
            // written into the signature object itself, so the lookup and any error message use
            // the new name.
            if(((SCCallMethod)callSignature).getName().equals("call") && this instanceof SCEndpointLiteral)  ((SCCallMethod)callSignature).setName("callService");

            List<Object[]> array = methodForSignatureName(((SCCallMethod)callSignature).getName());

            if (array != null) {

                Object[] params;

                // callService gets the whole signature as its only argument, so the endpoint reads
                // the call itself; every other method gets the evaluated argument values.
                if(((SCCallMethod)callSignature).getName().equals("callService") && this instanceof SCEndpointLiteral)   params = new Object[] {callSignature};
                else                                                                                                    params = ((SCCallMethod) callSignature).getEvaluatedParams(false);

                Object[] resolvedParams = com.calsavio.matrutil.MatrUtils.resolveParams(array, params);

                String methodName = (String) resolvedParams[0];
                Class<?>[] methodParams = (Class<?>[]) resolvedParams[1];

                // Both slots null means no overload fitted. That case, and a failed validation,
                // skip invocation and fall through to the wrong-argument report.
                if (methodParams != null || methodName != null) {
                    try {

                        boolean validated = CallableValidationsHelper.getInstance().validateParams(resolvedParams, params, this);

                        if (validated) {

                            SCLiteral returnValue = null;
                            // Module literals run functions through their own dispatcher. Other
                            // subclasses need a public method with exactly this name and these
                            // parameter classes, because getMethod matches types exactly; for
                            // example, SCString.charAt must take an SCInteger.
                            if (this instanceof SCModuleLiteral)
                                returnValue = ((SCModuleLiteral) this).invokeFunctionCallSignature(methodName, params);
                            else
                                returnValue = (SCLiteral) this.getClass().getMethod(methodName, methodParams).invoke(this, params);

                            // A null or void result becomes SCNull, so this path never returns
                            // null.
                            return returnValue == null ? new SCNull() : returnValue;
                        }
                    } catch (Exception e) {

                        // Reflection wraps whatever the invoked method throws in
                        // InvocationTargetException, so its cause is checked first. A
                        // MatrException is rethrown unchanged, and anything else becomes a
                        // MatrException naming the method; for example, a message-less
                        // NullPointerException gets the detail "Call method".
                        if(e.getCause() != null)    {
                            if (e.getCause() instanceof MatrException) throw ((MatrException) e.getCause());
                            else    throw e.getCause().getMessage() != null ? new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), e.getCause().getMessage()) : new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), "Call method");
                        }else    {
                            // Exceptions with no cause, for instance from getMethod or
                            // validateParams, get the same treatment.
                            if (e instanceof MatrException) throw ((MatrException) e);
                            else    throw e.getMessage()!=null ? new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), e.getMessage()) : new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), "Call method");
                        }
                    }
                }

                // No matching overload or params not valid
                CallableValidationsHelper.getInstance().validateWrongNumberArgumentParamsInMethod(callSignature, this);
            } else {

                CallableValidationsHelper.getInstance().validationMethodNotDeclared(callSignature, this);
            }
        } else if (callSignature instanceof SCCallAttribute) {

            throw new MatrException.MatrSemanticException("SemanticError", "Error when trying to invoke attribute '%s' on a non-model value.", ((SCCallAttribute) callSignature).getName());
        }

        // Reached for signatures that are neither method nor attribute calls, and whenever the
        // helper reports above return without throwing.
        throw new com.calsavio.matrutil.MatrException.MatrSemanticExpressionException("Semantic Error");
    }

    /**
     * Same dispatch for calls made through a variable or attribute, without the endpoint rename. A
     * successful invocation is followed by notifyChange, and a failure there, such as a missing
     * didChange getter, is reported through the same catch.
     */
    @Override
    public SCLiteral call(SCCallSignature callSignature, SCLiteral receiver) throws com.calsavio.matrutil.MatrException {

        if (callSignature instanceof SCCallMethod) {

            List<Object[]> array = methodForSignatureName(((SCCallMethod) callSignature).getName());

            if (array != null) {

                Object[] params = ((SCCallMethod) callSignature).getEvaluatedParams(false);

                Object[] resolvedParams = com.calsavio.matrutil.MatrUtils.resolveParams(array, params);

                String methodName = (String) resolvedParams[0];
                Class<?>[] methodParams = (Class<?>[]) resolvedParams[1];

                if (methodName != null || methodParams != null) {
                    try {

                        boolean validated = CallableValidationsHelper.getInstance().validateParams(resolvedParams, params, this);

                        if (validated) {

                            SCLiteral returnValue = null;
                            if (this instanceof SCModuleLiteral)
                                returnValue = ((SCModuleLiteral) this).invokeFunctionCallSignature(methodName, params);
                            else
                                returnValue = (SCLiteral) this.getClass().getMethod(methodName, methodParams).invoke(this, params);

                            // Runs only after the method returned; a method that throws notifies
                            // nobody.
                            notifyChange(receiver);

                            return returnValue == null ? new SCNull() : returnValue;
                        }
                    } catch (Exception e) {

                        if(e.getCause() != null)    {
                            if (e.getCause() instanceof MatrException) throw ((MatrException) e.getCause());
                            else    throw e.getCause().getMessage() != null ? new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), e.getCause().getMessage()) : new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), "Error in call");
                        }else    {
                            if (e instanceof MatrException) throw ((MatrException) e);
                            else    throw e.getMessage() != null ? new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), e.getMessage()) : new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", ((SCCallMethod) callSignature).getName(), "Error in call");
                        }
                    }
                }

                // No matching overload or params not valid
                CallableValidationsHelper.getInstance().validateWrongNumberArgumentParamsInMethod(callSignature, this);
            } else {

                CallableValidationsHelper.getInstance().validationMethodNotDeclared(callSignature, this);
            }
        } else if (callSignature instanceof SCCallAttribute) {

            throw new MatrException.MatrSemanticException("SemanticError", "Error when trying to invoke attribute '%s' on a non-model value.", ((SCCallAttribute) callSignature).getName());
        }

        throw new com.calsavio.matrutil.MatrException.MatrSemanticExpressionException("Semantic Error");
    }

    /**
     * Looks up the boolean getter for "didChange" by name, so each subclass called with a receiver
     * must declare that public no-argument getter. When it reports true, a variable receiver is
     * announced by the hash code of its simple literal, and an attribute receiver through its
     * model, if any, by attribute name. Other receivers get no notification.
     */
    public void notifyChange(SCLiteral receiver) throws com.calsavio.matrutil.MatrException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String didChangeSelectorName = null;
        Boolean didChange = null;
        Class<?>[] params = new Class[]{};

        didChangeSelectorName = com.calsavio.matrutil.StringUtil.fieldToGetterBoolean("didChange");
        didChange = (Boolean) (this.getClass().getMethod(didChangeSelectorName, params)).invoke(this, params);

        if (didChange) {

            if (receiver instanceof SCVarRef)    MatrApp.getObserver().matrAttributesUpdated(receiver.getSimpleLiteral().hashCode());

            if (receiver instanceof SCAttributeLiteral) {

                Model model = ((SCAttributeLiteral) receiver).getAttribute().getModel();

                if (model != null)  model.notifyObservers(((SCAttributeLiteral) receiver).getAttribute().getName());
            }
        }
    }

    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean isEqualTo(Object oLiteral) throws com.calsavio.matrutil.MatrException {
        return null;
    }

    /**
     * Callable literals count as non-null here, so the inherited asBoolean yields true unless a
     * subclass overrides it.
     */
    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    public List<String> getOfGeneric() {
        return null;
    }

    /**
     * Fallback ordering for subclasses that do not override it: compare reports 1 and each
     * comparison test below reports false.
     */
    @Override
    public int compare(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {
        return 1;
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {
        return false;
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {
        return false;
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {
        return false;
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {
        return false;
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {
        return false;
    }
}
