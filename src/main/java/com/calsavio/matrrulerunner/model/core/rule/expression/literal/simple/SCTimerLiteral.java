/*
 * Timer literal for rule expressions that holds a delay, a repeat flag and a reference to a
 * function to call. The constructors register the script-callable methods by name: start, stop,
 * fire and isEqualTo. start, stop and fire each pass this object to the shared SCTimerManager
 * singleton. executeFunction invokes the referenced function with the timer itself as its only
 * argument. Equality has two forms: isEqualTo compares field values, while compareTo compares hash
 * codes, and the ordering operators always throw.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.SCTimerManager;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public class SCTimerLiteral extends SCSimpleCallableLiteral {

    private SCNumeric delay;
    private boolean repeat;
    private SCFunctionReference functionReference;
    Timer timer;


    public SCNumeric getDelay() {
        return delay;
    }

    public boolean isRepeat() {
        return repeat;
    }


    /**
     * The no-argument form leaves delay and functionReference null and only builds the method
     * table.
     */
    public SCTimerLiteral() {
        registerMethods();
    }

    public SCTimerLiteral(SCNumeric delay, SCFunctionReference functionReference, boolean repeat) {
        this.delay = delay;
        this.functionReference = functionReference;
        this.repeat = repeat;
        registerMethods();
    }


    /**
     * Each entry is an array of the method name followed by its parameter classes, and is keyed by
     * that same name. start, stop and fire take no parameters. isEqualTo takes one Object and also
     * carries one boolean and one type name per parameter; the type name is this literal's own
     * type. Calls only resolve once this has run, which is why both constructors call it.
     */
    public void registerMethods() {
        Class[] parameters = new Class[0];
        Class[] parametersAny = new Class[]{Object.class};

        Object[] start = new Object[]{Enums.TimerMethods.start.toString(), parameters};
        registerMethodToSignatureName(start, Enums.TimerMethods.start.toString());
        Object[] stop = new Object[]{Enums.TimerMethods.stop.toString(), parameters};
        registerMethodToSignatureName(stop, Enums.TimerMethods.stop.toString());
        Object[] fire = new Object[]{Enums.TimerMethods.fire.toString(), parameters};
        registerMethodToSignatureName(fire, Enums.TimerMethods.fire.toString());

        Object[] isEqualTo = new Object[]{Enums.CallMethod.isEqualTo.toString(), parametersAny, new boolean[]{true}, new String[]{this.getType()}};
        registerMethodToSignatureName(isEqualTo, Enums.CallMethod.isEqualTo.toString());

    }


    /*Timer Methods*/

    public void start() throws MatrException {
        // Scheduling, and any MatrException, come from the manager, which receives this literal
        // itself.
        SCTimerManager.getInstance().addTimer(this);
    }

    public void stop() {
        SCTimerManager.getInstance().stopTimer(this);
    }

    public void fire() {
        SCTimerManager.getInstance().fireTimer(this);
    }

    @Override
    public SCBoolean isEqualTo(Object other) throws MatrException {
        if ((!(other instanceof SCTimerLiteral))) {
            return new SCBoolean(false);
        }
        SCTimerLiteral t = (SCTimerLiteral) other;

        if (this.repeat != t.repeat) {
            return new SCBoolean(false);
        }
        if (!this.functionReference.getFunctionName().equals(t.functionReference.getFunctionName())) {
            return new SCBoolean(false);
        }
        if (!this.functionReference.getModuleName().equals(t.functionReference.getModuleName())) {
            return new SCBoolean(false);
        }
        // Delays are matched with SCNumeric.compareTo, which yields a boolean here rather than an
        // ordering.
        if (!this.delay.compareTo(t.delay)) {
            return new SCBoolean(false);
        }
        return new SCBoolean(true);
    }

    public void executeFunction(){

        // The argument list holds exactly one element, this timer, so the called function can
        // reach the timer that fired it.
        ArrayList parameter = new ArrayList<>(Arrays.asList(this));
        functionReference.execute(parameter);
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Timer.toString();
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{">",this.getType(),other.getType()});
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{"<",this.getType(),other.getType()});
    }

    @Override
    public boolean compareTo(SCSimpleLiteral other) {
        if (other instanceof SCTimerLiteral) {
            if (this.hashCode() == other.hashCode()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{">=",this.getType(),other.getType()});
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{"<=",this.getType(),other.getType()});

    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
