/*
 * Implements the push navigation call: it checks that the first argument names a known layout, has
 * SCUIMain open that layout as a new activity, and then blocks the calling thread until
 * activityLoaded reports that the activity is up. The lock field and the volatile loaded flag form
 * the handshake between execute and activityLoaded. With only a layout name, the layout opens as
 * it is. With extra model arguments, createViewAndDataSource first builds view info bound to those
 * models. After loading, onCreate and onResume lifecycle events run unless an initial experience
 * is in progress; in that case SetInitialExperienceService fires them after it rebuilds the stack.
 */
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
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.List;

public class PushNavigateService extends NavigateService implements ISCBrokerService, INavigate {

    /**
     * Used for loading configuration in standalone mode and for starting the UI.
     */
    private Context context;
    /**
     * Monitor shared by the two sides of the load handshake: execute waits on it and
     * activityLoaded notifies it.
     */
    public final Object lock = new Object();
    /**
     * Set to false before each initUi and to true by activityLoaded. Because it is checked in a
     * loop, neither a notify that arrives before the wait nor a spurious wakeup is lost.
     */
    private volatile boolean loaded;

    public PushNavigateService(Context context) {
        this.context = context;
    }

    /**
     * Executes the push method
     *
     * @param args list of arguments controlled and cast by the system
     * @return null
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        try {
            // An empty args array skips this block and reaches the wrong-number exception at the
            // end.
            if (args.length >= 1) {
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    // Since && binds tighter than ||, this rejects any SCNull, and any model
                    // literal that wraps a null model, at every position.
                    if (arg instanceof SCNull || arg instanceof SCModelLiteral && ((SCModelLiteral) arg).getValue() == null) {
                        throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.",
                                MatrUtils.ordinal(i + 1), Enums.BrokerService.push.toString());
                    }
                }
                // The first argument must be the layout name as a string.
                if (!(args[0] instanceof SCString)) {
                    throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                            MatrUtils.ordinal(1), ((SCLiteral) args[0]).getType(), Enums.LiteralType.String.toString(),
                            Enums.BrokerService.push.toString());
                }

                // The name must be a key in the UI repository's layouts map. For example,
                // push("Home") throws here if no layout named Home is present.
                if (SCUIRepository.getInstance().getUiData().getLayoutsMap().get(((SCString) args[0]).getString()) == null) {
                    throw new MatrException.MatrNavigateException("Layout '%s' not found.", ((SCString) args[0]).getString());
                }
                // if standalone not observers so load config and initiate stack
                if (MatrApp.getObservers(BaseObserver.MessageType.MATR_LIFECYCLE).isEmpty()) {
                    Configuration.loadConfiguration(new Core(), this.context);
                    MatrNavigationStack.initStack();
                }
                if (args.length == 1) {

                    SCUIMain uiPush = new SCUIMain();
                    // Reset before initUi so a load signal from an earlier push cannot satisfy
                    // this wait. This object is passed as the navigation callback.
                    loaded = false;
                    uiPush.initUi(((SCString) args[0]).getString(), context, this, Enums.BrokerService.push.toString(), Intent.FLAG_ACTIVITY_NEW_TASK);

                    // wait until the activity is loaded
                    synchronized (lock) {
                        try {
                            // Blocks until activityLoaded calls notify. This must not run on the
                            // thread that creates the activity, or the notify never comes. A
                            // notify sent before this wait begins is recorded in loaded.
                            while (!loaded) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait early. The error is logged except in
                            // standalone mode, and execution continues to the lifecycle events as
                            // if the activity had loaded.
                            if (!Configuration.isStandaLoneMode()) {
                                Log.e(this.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    }

                    // When setInitialExperience has raised this flag, these events are skipped
                    // here, and that service fires them after rebuilding the stack.
                    if (!MatrCurrentActivity.isIsInitialExperience()) {
                        executeCycleLifeEvents(Enums.LifeCycle.onCreate, ((SCString) args[0]).getString());
                        executeCycleLifeEvents(Enums.LifeCycle.onResume, "");
                    }

                    return new SCNull();

                } else if (args.length >= 2) { // dynamic push

                    // Each argument after the first becomes a model for the dynamic layout, in
                    // order. For example, push("Detail", m1, m2) gives [m1, m2].
                    ArrayList<Model> modelList = new ArrayList<>();
                    for (int i = 1; i < args.length; i++) {
                        SCSimpleLiteral scSimpleLiteral = ((SCSimpleLiteral) args[i]);

                        if (scSimpleLiteral instanceof SCModelLiteral) {
                            modelList.add(((SCModelLiteral) scSimpleLiteral).getValue());
                        } else if (scSimpleLiteral instanceof SCNull) {
                            modelList.add(null);
                        } else {
                            // Any other literal, such as a string or a number, cannot be bound as
                            // a data source.
                            throw new MatrException.MatrNavigateException("Error when trying to bind data source to static layout '%s'.", ((SCString) args[0]).getString());
                        }
                    }

                    // Builds the view info list for the layout, bound to the collected models.
                    List<SCUIViewInfo> viewInfoList = createViewAndDataSource(((SCString) args[0]).getString(), modelList);

                    SCUIMain uiPush = new SCUIMain();
                    loaded = false;
                    // Same load handshake as the single-argument path, but the UI is built from
                    // the prepared view info.
                    uiPush.initUi(((SCString) args[0]).getString(), viewInfoList, this.context, this, Enums.BrokerService.push.toString(), Intent.FLAG_ACTIVITY_NEW_TASK);

                    // wait until the activity is loaded
                    synchronized (lock) {
                        try {
                            while (!loaded) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            if (!Configuration.isStandaLoneMode()) {
                                Log.e(this.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    }
                    if (!MatrCurrentActivity.isIsInitialExperience()) {
                        executeCycleLifeEvents(Enums.LifeCycle.onCreate, ((SCString) args[0]).getString());
                        executeCycleLifeEvents(Enums.LifeCycle.onResume, "");
                    }

                    return new SCNull();
                }
            }
            // Reached only when args is empty, because one argument and two or more arguments both
            // return above.
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.push.toString());
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void activityLoaded() {
        synchronized (lock) {
            loaded = true;
            lock.notify();
        }
    }

    @Override
    public void activityFinished() {
    }
}
