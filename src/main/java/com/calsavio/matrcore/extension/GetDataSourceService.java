/*
 * Broker service that returns the data source model of the current view as a rule literal. It
 * needs an activity on the navigation stack and takes no arguments. It prefers the first stacked
 * view info of the current activity and otherwise falls back to the main layout of the current
 * activity. A model that is not found comes back as SCNull rather than an error.
 */
package com.calsavio.matrcore.extension;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.activities.ISCUIView;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

public class GetDataSourceService implements ISCBrokerService {

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {

        // Checked before the argument count, so calling outside the navigation stack fails with a
        // navigation error even when arguments are passed.
        if(!MatrNavigationStack.hasActivityInStack())
        {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.", Enums.BrokerService.getDataSource.toString());
        }

        if (arguments.length != 0) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.getDataSource.toString());
        }
        // Index 0 of the stacked view info is used; its layout id and data source name together
        // select the model.
        if(MatrCurrentActivity.getStackViewsInfo().size() > 0)
        {
            SCUIViewInfo viewInfo = (SCUIViewInfo) MatrCurrentActivity.getStackViewsInfo().get(0);

            Model dataSource = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(viewInfo.getLayoutId(), viewInfo.getDataSourceName());

            if (dataSource != null) {
                return new SCModelLiteral(dataSource);
            } else {
                return new SCNull();
            }
        }
        else
        {
            // With no stacked view info and no current activity, the result is SCNull.
            if(MatrCurrentActivity.getActivity() != null)
            {
                // The current activity must implement ISCUIView, or this cast throws.
                SCUILayout mainLayout = ((ISCUIView) MatrCurrentActivity.getActivity()).getCurrentView().getVm();

                return getDataSource(mainLayout);
            }
            else
            {
                return new SCNull();
            }
        }
    }

    /**
     * Looks up the model for a layout's data source. A null list returns SCNull, a model that is
     * not found returns SCNull, and an empty list throws.
     */
    public SCLiteral getDataSource(final SCUILayout layout) throws MatrException
    {
        if (layout.getDatasources() != null)
        {
            // Only the first data source of the layout is considered.
            for (final Datasource ds : layout.getDatasources())
            {
                Model dataSource = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(layout.getLayoutId(), ds.getName());

                if (dataSource != null) {
                    return new SCModelLiteral(dataSource);
                } else {
                    return new SCNull();
                }
            }
            // Reached only when the list is empty; the type argument in the message is an empty
            // string.
            throw new MatrException.MatrDataSourceNotFoundException("Error when trying bind layout '%s' with invalid data source. Data source of type '%s' not found.", layout.getName(), "");
        }
        else
        {
            return new SCNull();
        }
    }

}
