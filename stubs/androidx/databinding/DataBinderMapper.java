// Stand-in for androidx.databinding's runtime (databinding-runtime), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Builds the binding for a layout of one module. Each module has one subclass; the modules it
 * depends on are reached through {@link #collectDependencies()}.
 */
public abstract class DataBinderMapper {

    /**
     * Returns the binding for a single-root layout of this module, or null if the layout id is
     * not one of its layouts.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * Same as {@link #getDataBinder(DataBindingComponent, View, int)} for a layout with several
     * root views.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Returns the layout id for a root tag such as "layout/name_0", or 0. */
    public abstract int getLayoutId(String tag);

    /** Returns the property name of a BR id, or null. */
    public abstract String convertBrIdToString(int id);

    /** The mappers of the modules this module depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
