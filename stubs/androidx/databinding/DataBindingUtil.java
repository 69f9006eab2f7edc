// Stand-in for androidx.databinding's runtime (databinding-runtime), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates binding layouts and finds, through the module mappers, the binding class of a layout.
 */
public class DataBindingUtil {

    /**
     * Every module mapper once, starting from the app's mapper and following
     * collectDependencies; built on first use.
     */
    private static List<DataBinderMapper> sMappers;

    private DataBindingUtil() {
    }

    /**
     * No caller sets a default component, so this is always null.
     */
    public static DataBindingComponent getDefaultComponent() {
        // Always null in this stub; the library returns the default component set through
        // setDefaultComponent, which this stub lacks.
        return null;
    }

    /**
     * Inflates the binding layout layoutId and returns its binding. With attachToParent true the
     * layout's root is added to parent and the binding is made for that root.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    /**
     * Asks each mapper in turn for the binding of root; null if no module knows layoutId.
     */
    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        for (DataBinderMapper mapper : getMappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> getMappers() {
        if (sMappers == null) {
            List<DataBinderMapper> mappers = new ArrayList<>();
            addMapper(new com.company.app.DataBinderMapperImpl(), mappers, new HashSet<Class<?>>());
            sMappers = mappers;
        }
        return sMappers;
    }

    /**
     * Adds mapper and, depth-first, its dependencies. A module is reached by several paths, so
     * each mapper class is kept once.
     */
    private static void addMapper(DataBinderMapper mapper, List<DataBinderMapper> mappers, Set<Class<?>> added) {
        if (!added.add(mapper.getClass())) {
            return;
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency, mappers, added);
        }
    }
}
