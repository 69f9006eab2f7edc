/*
 * Opens a layout as the app's initial experience. It delegates to the ui push service, then starts
 * a new navigation stack that holds the pushed activity and fires that activity's lifecycle
 * events. The initial-experience flag on MatrCurrentActivity stays raised for the whole call, so
 * the push service skips its own onCreate and onResume. The finally block lowers the flag on every
 * exit.
 */
package com.calsavio.matrcore.extension.navigation;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

public class SetInitialExperienceService extends BrokerService implements ISCBrokerService {
    public SetInitialExperienceService() {
        registerMethods();
    }

    private void registerMethods() {
        // Two overloads are registered under the same name: layout name with a model, and layout
        // name alone.
        Class[] argumentTypes = new Class[]{SCString.class, SCModelLiteral.class};
        // Neither argument is marked cacheable.
        boolean[] cacheableArguments = new boolean[]{false, false};
        Object[] ids = new Object[]{Enums.BrokerService.setInitialExperience.toString(), argumentTypes, cacheableArguments};
        registerMethodToSignatureName(ids, Enums.BrokerService.setInitialExperience.toString());

        argumentTypes = new Class[]{SCString.class};
        cacheableArguments = new boolean[]{false};
        ids = new Object[]{Enums.BrokerService.setInitialExperience.toString(), argumentTypes, cacheableArguments};
        registerMethodToSignatureName(ids, Enums.BrokerService.setInitialExperience.toString());
    }

    /**
     * Executes the setInitialExperience method
     *
     * @param args arguments of type SCString or SCModelLiteral
     * @return null
     * @throws MatrException can throw Exception
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        Object[] pushArgs;
        // Only the first two arguments are forwarded. The casts throw ClassCastException if the
        // first argument is not an SCString.
        if (args.length > 1) {
            pushArgs = new Object[]{(SCString) args[0], (SCLiteral) args[1]};
        } else {
            pushArgs = new Object[]{(SCString) args[0]};
        }
        // Raised before the push so that PushNavigateService leaves onCreate and onResume to this
        // method, which fires them below.
        MatrCurrentActivity.setIsInitialExperience(true);
        try {
            // The push returns only after the activity reports that it has loaded. The current
            // activity read next is then taken as the pushed one.
            BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", "push").execute(pushArgs);

            // Held in a local because the stack is cleared and re-initialised before the activity
            // is added back and set as current.
            AppCompatActivity pushedActivity = MatrCurrentActivity.getActivity();
            // Eliminar del AQ
            MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(), MatrCurrentActivity.getActivity());
            // Limpiar el stack de MatrApp
            MatrNavigationStack.getInstance().clearStackFromInitialExperience();
            // Crear un nuevo stack
            MatrNavigationStack.initStack();

            MatrNavigationStack.getInstance();
            // Añadir al AQ
            MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), pushedActivity);
            // Restores the pushed activity as current after the stack rebuild.
            MatrCurrentActivity.setActivity(pushedActivity);
            // Invocar los eventos
            NavigateService.getInstance().executeCycleLifeEvents(Enums.LifeCycle.onCreate, ((SCString) args[0]).getString());
            NavigateService.getInstance().executeCycleLifeEvents(Enums.LifeCycle.onResume, "");

        } finally {
            // Cleared even if anything above throws.
            MatrCurrentActivity.setIsInitialExperience(false);
        }
        return null;
    }

}
