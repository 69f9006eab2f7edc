/*
 * Shared base for the navigation broker services: it finds layout view models by name, binds model
 * arguments to layout data sources as SCUIViewInfo entries, and runs each layout's rule-based
 * lifecycle blocks. The present, pop and dismiss services extend it. Present calls
 * createViewAndDataSource before opening the activity, then runs onCreate and onResume events; pop
 * and dismiss run onDestroy before closing and onResume after. The pending view infos in
 * MatrCurrentActivity are shared state: cross-menu binding appends to them, and onCreate handling
 * removes one entry per layout, whether or not its event block exists.
 */
package com.calsavio.matrcore.extension.navigation;

import com.calsavio.matrcore.extension.GetDataSourceService;
import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.SCFireBaseHelper;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.LifeCycleEvent;
import com.calsavio.matrrulerunner.model.core.SCRule;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.activities.ISCUIView;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.layouts.SCUICrossMenuVM;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUICrossMenuItem;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class NavigateService {

    /**
     * Created lazily on the first getInstance call and reused afterwards; subclasses build their
     * own instances through their constructors.
     */
    private static NavigateService instance;

    public static NavigateService getInstance() {
        if (instance == null) {
            instance = new NavigateService();
        }
        return instance;
    }

    /**
     * Builds one SCUIViewInfo per bound data source. A list layout takes at most one argument,
     * matched against every data source. A cross menu takes exactly one argument per data source
     * declared by the layouts of its items, consumed in item order. Other layout types return an empty
     * list.
     */
    protected List<SCUIViewInfo> createViewAndDataSource(String layoutName, ArrayList<Model> arguments) throws MatrException {

        // Result list; stays empty for layouts that are neither list nor cross-menu view models.
        List<SCUIViewInfo> stackViews = new ArrayList<>();

        // Null when no layout has this name; null is not an instance of either type below, so an
        // empty list is returned.
        SCUILayout layout = getLayoutVM(layoutName);

        if (layout instanceof SCUIListVM) {
            // Check if has not defined a data source type and if it receives more data source arguments
            if (arguments.size() > 1) {
                // Zero arguments pass this check and the loop below then produces no views.
                throw new MatrException.MatrCallableMethodException("Trying to navigate to layout '%s' with wrong number of datasources.", layoutName);
            } else if (layout.getDatasources() == null) {
                throw new MatrException.MatrNavigateException("Error when trying to bind data source to static layout '%s'.", layoutName);
            }

            // Every data source is paired with every argument. For example, two data sources of
            // var type Client and one argument whose model name is Client give two view infos. Any
            // pair whose names differ fails the whole call.
            for (Datasource d : layout.getDatasources()) {
                for (Model arg : arguments) {
                    // Check if the argument type matches the var type
                    if (!d.getVarType().equals(arg.getName())) {
                        throw new MatrException.MatrNavigateException("Type mismatch binding error when trying to bind data source of type '%s' to var '%s' in layout '%s'.", arg.getName(), d.getName(), layoutName);
                    }

                    // Set the datasource in a view
                    stackViews.add(new SCUIMain().createLayoutIdAndDataStore(layoutName, d.getName(), arg));
                }
            }
        } else if (layout instanceof SCUICrossMenuVM) {
            // Position in arguments; it advances once per data source, including those bound to a
            // null argument.
            int index = 0;

            SCUICrossMenuVM vm = (SCUICrossMenuVM) layout;


            // Total number of data sources across all items; the call must supply exactly this
            // many arguments.
            int maxSize = 0;

            // Counts every data source of every item, matching the arguments consumed below.
            for (SCUICrossMenuItem v : vm.getItems()) {
                if (getLayoutVM(v.getLayoutName()).getDatasources() != null) {
                    for (Datasource d : getLayoutVM(v.getLayoutName()).getDatasources()) {
                        maxSize++;
                    }
                }
            }

            // Check if has not defined a data source type and if it receives more data source arguments
            if (arguments.size() != maxSize) {
                // Example: items A with two data sources, B with none and C with one give maxSize
                // 3, so only a call with three arguments gets past here.
                throw new MatrException.MatrCallableMethodException("Trying to navigate to layout '%s' with wrong number of datasources.", layoutName);
            }

            // Second pass walks the items in the same order as the count, so arguments are
            // consumed positionally.
            for (SCUICrossMenuItem v : vm.getItems()) {

                String layoutMenuName = v.getLayoutName();
                SCUILayout layoutVM = getLayoutVM(layoutMenuName);
                if (layoutVM.getDatasources() != null) {
                    for (Datasource d : layoutVM.getDatasources()) {
                        // Continuing the example, arguments 0 and 1 bind to A's data sources and
                        // argument 2 binds to C's; B consumes none.
                        Model arg = arguments.get(index);
                        // A null entry stands for an SCNull argument passed to present; it yields
                        // a view info with neither a data source name nor a model.
                        if(arg !=null){
                            // Check if the datasource type match with the var type
                            if (d.getVarType().equals(arg.getName())) {
                                stackViews.add(new SCUIMain().createLayoutIdAndDataStore(layoutMenuName, d.getName(), arg));
                            } else {
                                throw new MatrException.MatrNavigateException("Error when trying to bind data source to static layout '%s'.", layoutName);
                            }
                        }else{
                            stackViews.add(new SCUIMain().createLayoutIdAndDataStore(layoutMenuName, null, null));
                        }
                        index += 1;
                    }
                } else {
                    // A layout with no data sources still gets one view info and does not consume
                    // an argument.
                    stackViews.add(new SCUIMain().createLayoutIdAndDataStore(layoutMenuName, null, null));
                }
            }
            // Cross-menu views are also appended to the current activity's pending view infos,
            // where onCreate handling later removes them; list-layout views are only returned.
            MatrCurrentActivity.getStackViewsInfo().addAll(stackViews);
        }

        return stackViews;

    }

    // Search in view model by name
    protected SCUILayout getLayoutVM(String layoutName) {
        // Linear scan over all layouts; when names repeat, the first match wins.
        for (SCUILayout bl : SCUIRepository.getInstance().getUiData().getLayouts()) {
            if (bl.getName().equals(layoutName)) {
                return bl;
            }
        }
        return null;
    }

    // Executes the layout events for the given cycle life
    public void executeEvents(LifeCycleEvent cycleEvents, Enums.LifeCycle lifeCycle, String layoutName) throws MatrException {

        // On a rule failure, the lifecycle name and the current activity's layout name are
        // recorded in ContextInformation before the exception is rethrown.
        try {
            // A null block, as returned for a layout without events, makes this call do nothing.
            if (cycleEvents != null) {
                // A fresh rule is built for each call from the chosen event's content and
                // parameters, always with local scope.
                SCRule eventCycleLife = new SCRule();
                if (lifeCycle == Enums.LifeCycle.onCreate) {

                    // onCreate and onResume run only while an activity is in the navigation stack;
                    // onDestroy has no such check.
                    if (MatrNavigationStack.hasActivityInStack() && cycleEvents.getOnCreate() != null) {
                        eventCycleLife.setContent(cycleEvents.getOnCreate().getContent());

                        eventCycleLife.setParams(cycleEvents.getOnCreate().getParams());

                        eventCycleLife.setScope(RuleHelper.ScopeType.LOCAL.toString());

                        // Validation runs before execution because it may replace the parameter's
                        // declared type with the live schema.
                        validateParamsCycleLife(eventCycleLife, layoutName, Enums.LifeCycle.onCreate.toString());

                        // Executes the rule
                        RuleHelper.getInstance().executeRule(eventCycleLife);

                        // Removes the view of the stack
                        if (MatrCurrentActivity.getStackViewsInfo().size() > 0) {
                            // Only onCreate pops a pending view info, matching one entry appended
                            // for the layout being created.
                            MatrCurrentActivity.removeViewInfoFromStack();
                        }
                    }
                } else if (lifeCycle == Enums.LifeCycle.onResume) {
                    if (MatrNavigationStack.hasActivityInStack() && cycleEvents.getOnResume() != null) {
                        eventCycleLife.setContent(cycleEvents.getOnResume().getContent());
                        eventCycleLife.setParams(cycleEvents.getOnResume().getParams());
                        eventCycleLife.setScope(RuleHelper.ScopeType.LOCAL.toString());

                        validateParamsCycleLife(eventCycleLife, layoutName, Enums.LifeCycle.onResume.toString());

                        // Executes the rule
                        RuleHelper.getInstance().executeRule(eventCycleLife);
                    }
                } else if (lifeCycle == Enums.LifeCycle.onDestroy) {
                    // Runs even when no activity is in the stack, so destroy rules still fire
                    // while the last screen closes.
                    if (cycleEvents.getOnDestroy() != null) {
                        eventCycleLife.setContent(cycleEvents.getOnDestroy().getContent());
                        eventCycleLife.setParams(cycleEvents.getOnDestroy().getParams());
                        eventCycleLife.setScope(RuleHelper.ScopeType.LOCAL.toString());

                        validateParamsCycleLife(eventCycleLife, layoutName, Enums.LifeCycle.onDestroy.toString());

                        // Executes the rule
                        RuleHelper.getInstance().executeRule(eventCycleLife);
                    }
                }

            }
        } catch (MatrException e) {
            // The layout name is read from whichever activity type is current.
            String nameActivity = MatrCurrentActivity.getActivity() instanceof SCUIActivity ? ((SCUIActivity) MatrCurrentActivity.getActivity()).getLayoutName() : ((SCUIActivityMenu) MatrCurrentActivity.getActivity()).getLayoutName();
            ContextInformation.getInstance().setEventBlocExperience(lifeCycle.toString(), nameActivity);
            throw e;
        }


    }

    /**
     * Acts only when the rule declares exactly one parameter; with zero or several parameters the
     * rule is left unchanged. The single parameter must be declared with a model type named after
     * the layout.
     */
    private void validateParamsCycleLife(SCRule eventCycleLife, String layoutName, String cycleLifeName) throws MatrException {
        // Check if have just one parameter and the param is type of the layout
        if (eventCycleLife.getParams().size() == 1) {
            // Get the params of the rule
            SCParameter param = eventCycleLife.getParams().get(0);

            // Check the type of the param matches the layout
            if (!layoutName.equals(((SCModelLiteral) param.getType()).getType())) {
                throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of event '%s'.", param.getName(),
                        ((SCModelLiteral) param.getType()).getType(), layoutName, cycleLifeName);
            }
            // Sets the ScDataSource schema within the scope events rules following declaration param of the rule.
            ISCBrokerService getDataSourceService = BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", "getDataSource");

            // Set in the rule the schema based in the state of the data store
            SCModelLiteral schemaStore = (SCModelLiteral) getDataSourceService.execute(new Object[0]);

            // The declared type is replaced by the schema that the ui getDataSource broker service
            // returns for the current data store when called with no arguments.
            param.setType(schemaStore);

            // Set the updated param in the list
            eventCycleLife.getParams().set(0, param);
        }
    }

    // Executes the rules that corresponds to the layouts
    public void executeCycleLifeEvents(Enums.LifeCycle lifeCycle, String layoutName) throws MatrException {

        // Event blocks are keyed by layout name.
        LinkedHashMap<String, LifeCycleEvent> blocks = SCRuleRunnerRepository.getInstance().getLayoutEvents();

        // Stays null when the current activity is neither of the two known types.
        SCLiteral scDataSource = null;

        // Get the current view of a layout
        if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
            SCUIActivity activity = (SCUIActivity) MatrCurrentActivity.getActivity();

            // Without a current view the data source is SCNull, and no lifecycle events run at
            // all.
            if (activity.getCurrentView() != null) {
                // Get the viewmodel
                scDataSource = new GetDataSourceService().getDataSource(activity.getCurrentView().getVm());
            } else {
                scDataSource = new SCNull();
            }

        } else if (MatrCurrentActivity.getActivity() instanceof SCUIActivityMenu) {
            SCUIActivityMenu activity = (SCUIActivityMenu) MatrCurrentActivity.getActivity();
            if (activity.getCurrentView() != null) {
                // Get the viewmodel
                scDataSource = new GetDataSourceService().getDataSource(activity.getCurrentView().getVm());
            } else {
                scDataSource = new SCNull();
            }
        }


        if (!(scDataSource instanceof SCNull)) {

            // For onCreate the layoutName argument only chooses the analytics name; the layouts
            // whose events run come from the activity.
            if (Enums.LifeCycle.onCreate == lifeCycle) {

                // Only list and cross-menu view models are logged to analytics; other entries are
                // skipped silently.
                Object vmaux = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
                if (vmaux instanceof SCUIListVM)
                    SCFireBaseHelper.getInstance().logCurrentActivityName(MatrCurrentActivity.getActivity(), ((SCUIListVM) vmaux).getName());
                else if (vmaux instanceof SCUICrossMenuVM)
                    SCFireBaseHelper.getInstance().logCurrentActivityName(MatrCurrentActivity.getActivity(), ((SCUICrossMenuVM) vmaux).getName());


                List<String> listLayoutsCreates = new LinkedList<>();
                if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
                    // A plain activity has a single layout, named by its data source's type; menu
                    // activities list their layouts through ISCUIView.
                    listLayoutsCreates.add(scDataSource.getType());
                } else {
                    listLayoutsCreates = ((ISCUIView) MatrCurrentActivity.getActivity()).getLayoutOnCreate();
                }

                // A layout without events drops its pending view info here.
                if (listLayoutsCreates != null && listLayoutsCreates.size() > 0) {
                    for (String layout : listLayoutsCreates) {
                        // A missing block means the layout has no events, so its pending view info
                        // is dropped directly instead of by executeEvents.
                        LifeCycleEvent layoutBlock = blocks.get(layout);
                        if (layoutBlock != null) {
                            executeEvents(layoutBlock, lifeCycle, layout);
                        } else {
                            // Keeps the pending view infos in step with the layouts processed,
                            // since executeEvents removes one entry for layouts that do have
                            // events.
                            if (MatrCurrentActivity.getStackViewsInfo().size() > 0) {
                                // Removing from the list while iterating over it is safe only
                                // because the loop breaks right after the remove.
                                for (SCUIViewInfo v : (List<SCUIViewInfo>) (List<?>) MatrCurrentActivity.getStackViewsInfo()) {
                                    // Only the first entry with this layout name is removed.
                                    // Example: pending [X, Y] with layout Y lacking events leaves
                                    // [X].
                                    if (v.getLayout().equals(layout)) {
                                        MatrCurrentActivity.getStackViewsInfo().remove(v);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (Enums.LifeCycle.onResume == lifeCycle) {

                // Same layout selection as onCreate, but no view infos are removed.
                List<String> listLayoutsResumes = new LinkedList<>();
                if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
                    listLayoutsResumes.add(scDataSource.getType());
                } else {
                    listLayoutsResumes = (((ISCUIView) MatrCurrentActivity.getActivity()).getLayoutOnResume());
                }

                if (listLayoutsResumes != null && listLayoutsResumes.size() > 0) {
                    for (String layout : listLayoutsResumes) {

                        LifeCycleEvent layoutBlock = blocks.get(layout);

                        // A null block is passed through; executeEvents ignores it.
                        executeEvents(layoutBlock, lifeCycle, layout);
                    }
                }

            } else if (Enums.LifeCycle.onDestroy == lifeCycle) {
                // The pop and dismiss services call this with an empty layout name, which this
                // branch never reads.
                List<String> listLayoutsDestroyed = new LinkedList<>();
                if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
                    listLayoutsDestroyed.add(scDataSource.getType());
                } else {
                    listLayoutsDestroyed = ((ISCUIView) MatrCurrentActivity.getActivity()).getLayoutOnDestroy();
                }

                if (listLayoutsDestroyed != null && listLayoutsDestroyed.size() > 0) {
                    for (String layout : listLayoutsDestroyed) {
                        LifeCycleEvent layoutBlock = blocks.get(layout);

                        executeEvents(layoutBlock, lifeCycle, layout);
                    }
                }
            }
        }

    }

    /**
     * Runs destroy blocks for an activity passed in explicitly rather than the current one,
     * without checking its data source. Any other object leaves the list empty, so nothing runs.
     * The given lifeCycle is passed straight to executeEvents.
     */
    public void executeDestroyEventsFromInitialExperience(Enums.LifeCycle lifeCycle, Object object) throws MatrException {
        LinkedHashMap<String, LifeCycleEvent> blocks = SCRuleRunnerRepository.getInstance().getLayoutEvents();
        List<String> listLayoutsDestroyed = new LinkedList<>();
        if (object instanceof SCUIActivity) {
            listLayoutsDestroyed = ((SCUIActivity) object).getLayoutOnDestroy();
        } else if(object instanceof SCUIActivityMenu){
            listLayoutsDestroyed = ((SCUIActivityMenu) object).getLayoutOnDestroy();
        }


        if (listLayoutsDestroyed != null && listLayoutsDestroyed.size() > 0) {
            for (String layout : listLayoutsDestroyed) {
                LifeCycleEvent layoutBlock = blocks.get(layout);

                executeEvents(layoutBlock, lifeCycle, layout);
            }
        }
    }

}
