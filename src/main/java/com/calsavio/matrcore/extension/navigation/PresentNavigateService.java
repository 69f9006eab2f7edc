package com.calsavio.matrcore.extension.navigation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calsavio.matrcore.Core;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.INavigate;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Broker service for "present": takes a layout name plus optional data source models, opens the
 * layout in a new activity, waits for activityLoaded(), then runs onCreate and onResume events.
 */
public class PresentNavigateService extends NavigateService implements ISCBrokerService, INavigate {

    public final Object lock = new Object();

    private volatile boolean loaded;

    private Context context;

    /**
     * The context starts activities with FLAG_ACTIVITY_NEW_TASK, so it can be a non-activity
     * context.
     */
    public PresentNavigateService(Context context) {
        super();
        this.context = context;
    }

    /**
     * Wakes execute() once the presented activity has loaded. This is the opposite signal from pop
     * and dismiss.
     */
    @Override
    public void activityLoaded() {
        synchronized (lock) {
            loaded = true;
            lock.notify();
        }
    }

    @Override
    public void activityFinished() {
        // Nothing to do
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {

        try {
            if (args.length >= 1) {

                // Check the some parameter is a null value or a null type
                for (int i = 0; i < args.length; i++) {
                    // Nulls are rejected for every argument here, so the SCNull branch further
                    // down is never reached.
                    if (args[i] instanceof SCNull || (args[i] instanceof SCModelLiteral && ((SCModelLiteral) (args[i])).getValue() == null)) {
                        throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.", MatrUtils.ordinal(i + 1), Enums.BrokerService.present.toString());
                    }
                }

                // Check the first parameter is a SCString type
                Object arg1 = args[0];
                // Type errors are reported with a 1-based ordinal, so the first argument shows as
                // "1st" through MatrUtils.ordinal.
                if (!(arg1 instanceof SCString)) {
                    throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                            MatrUtils.ordinal(1), ((SCLiteral) (arg1)).getType(), Enums.LiteralType.String.toString(), Enums.BrokerService.present.toString());
                }

                // Check the layout exists in the layout list
                Object vm = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(((SCString) (arg1)).getString());
                if (vm == null) {
                    throw new MatrException.MatrNavigateException("Layout '%s' not found.", ((SCString) (arg1)).getString());
                }


                // With no lifecycle observer registered, the core and navigation stack have not
                // been set up yet, so they are created before the first present.
                if (MatrApp.getObservers(BaseObserver.MessageType.MATR_LIFECYCLE).isEmpty()) {
                    Core core = new Core();
                    Configuration.loadConfiguration(core, context);

                    MatrNavigationStack.initStack();
                }

                // Without data sources the layout is opened with no view infos.
                if (args.length == 1) {

                    // Increments the stack navigation
                    MatrNavigationStack.presentLayout();

                    // Creates a new activity
                    loaded = false;
                    new SCUIMain().initUi(((SCString) (arg1)).getString(), context, this, Enums.BrokerService.present.toString(), Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The thread is locked until the activity is loaded
                    synchronized (lock) {
                        // Must not run on the UI thread, because the activity loads there and only
                        // then calls activityLoaded().
                        try {
                            while (!loaded) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait early, and onCreate then runs against
                            // whatever activity is current.
                            if (!Configuration.isStandaLoneMode()) {
                                Log.e(getClass().getName(), e.getMessage(), e);
                            }
                        }
                    }

                    // Executes the OnCreate event cycle life for the layout in the present method
                    executeCycleLifeEvents(Enums.LifeCycle.onCreate, ((SCString) (arg1)).getString());

                    // Executes the Resume layouts rules
                    executeCycleLifeEvents(Enums.LifeCycle.onResume, "");


                } else if (args.length >= 2) {

                    ArrayList<Model> arguments = new ArrayList<>();

                    // Check the parameter have no null values and a layout
                    for (int i = 1; i < args.length; i++) {
                        // A cast that fails for non-literal arguments, such as a second SCString,
                        // throws a ClassCastException instead of the binding error below.
                        SCSimpleLiteral arg = (SCSimpleLiteral) (args[i]);

                        // Get the data source types
                        if (arg instanceof SCModelLiteral) {
                            arguments.add(((SCModelLiteral) (arg)).getValue());
                        } else if (arg instanceof SCNull) {
                            arguments.add(null);
                        } else {
                            throw new MatrException.MatrNavigateException("Error when trying to bind data source to static layout '%s'.", ((SCString) (arg1)).getString());
                        }
                    }

                    // In navigate to layout the UX creates new SCUIViewInfo instances for each datasource update the layouts. After this, add the data source to the stack view.
                    List<SCUIViewInfo> stackViews = createViewAndDataSource(((SCString) (arg1)).getString(), arguments);

                    // Increments the stack navigation
                    MatrNavigationStack.presentLayout();

                    // Creates a new activity
                    loaded = false;
                    new SCUIMain().initUi(((SCString) (arg1)).getString(), stackViews, context, this, Enums.BrokerService.present.toString(), Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The thread is locked until the activity is loaded
                    synchronized (lock) {
                        try {
                            while (!loaded) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            if (!Configuration.isStandaLoneMode()) {
                                Log.e(getClass().getName(), e.getMessage(), e);
                            }
                        }
                    }

                    // Executes the OnCreate event cycle life for the layout in the present method
                    executeCycleLifeEvents(Enums.LifeCycle.onCreate, ((SCString) (arg1)).getString());

                    // Executes the Resume layouts rules
                    executeCycleLifeEvents(Enums.LifeCycle.onResume, "");
                }


            } else {
                throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.present.toString());
            }


        } catch (Exception e) {
            throw e;
        }


        return new SCNull();
    }


}
