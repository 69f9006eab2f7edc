// Stand-in for androidx.databinding's runtime (databinding-runtime), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the generated bindings. A binding observes its variables through numbered slots
 * ({@link #updateRegistration(int, Observable)}); a change reported to a slot goes to
 * {@link #onFieldChange(int, Object, int)}, and if that marks something dirty a rebind is
 * requested. Rebinds run later on the main thread, once the root view is attached to a window,
 * and apply the dirty values through {@link #executeBindings()}.
 */
public abstract class ViewDataBinding extends BaseObservable {

    private final View mRoot;

    /** One listener per slot; null where nothing is registered. */
    private final SlotListener[] mSlotListeners;

    /** True while a rebind is posted and has not started yet. */
    private boolean mPendingRebind;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs a rebind pass, or waits for the root to be attached if it is not. A request made while
     * the pass runs posts a new pass, since the flag is cleared first.
     */
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            if (!mRoot.isAttachedToWindow()) {
                // Removing first keeps a single listener when several passes wait.
                mRoot.removeOnAttachStateChangeListener(mRootAttachListener);
                mRoot.addOnAttachStateChangeListener(mRootAttachListener);
                return;
            }
            executePendingPass();
        }
    };

    /** Runs the waiting pass when the root gets attached. */
    private final View.OnAttachStateChangeListener mRootAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            executePendingPass();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    /**
     * Only stores the root and sizes the slots: subclass fields are not initialised yet, so no
     * overridable method may run here.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        // bindingComponent is dropped here; the library keeps it for instance binding adapters.
        mRoot = root;
        mSlotListeners = new SlotListener[localFieldCount];
    }

    /**
     * The root view of the layout this binding was made for.
     */
    public View getRoot() {
        return mRoot;
    }

    /**
     * Marks every value dirty and requests a rebind.
     */
    public abstract void invalidateAll();

    /**
     * True if some value has changed since the last {@link #executeBindings()}.
     */
    public abstract boolean hasPendingBindings();

    /**
     * Sets the variable with the BR id variableId; false if the layout has no such variable.
     */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Called when the object in slot localFieldId reports a change of property fieldId; returns
     * true if that made the binding dirty.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Applies the dirty values to the views; always called on the main thread.
     */
    protected abstract void executeBindings();

    /**
     * Inflates layoutId and binds it. With a parent and attachToParent true, inflate returns the
     * parent, so the binding is made for the single root the inflation added to it.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        DataBindingComponent component = (DataBindingComponent) bindingComponent;
        if (parent != null && attachToParent) {
            int startChildren = parent.getChildCount();
            inflater.inflate(layoutId, parent, true);
            // Only the first view the inflation added is bound; with several added roots the
            // library binds them together as an array.
            return (T) DataBindingUtil.bind(component, parent.getChildAt(startChildren), layoutId);
        }
        return (T) DataBindingUtil.bind(component, inflater.inflate(layoutId, parent, false), layoutId);
    }

    /**
     * Makes the binding for a root view already inflated from layoutId.
     */
    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Walks root and all its descendants depth-first and returns the views by binding index: the
     * root tag "layout/&lt;name&gt;_N" and a tag "binding_N" give index N, otherwise a view whose
     * id is a key of viewsWithIds gets the mapped index. includes is always null here.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String tagName = (String) tag;
            // Here a "layout/" tag gives an index on any view; the library reads it as the binding
            // index only on the root.
            if (tagName.startsWith("layout/")) {
                index = Integer.parseInt(tagName.substring(tagName.lastIndexOf('_') + 1));
            } else if (tagName.startsWith("binding_")) {
                index = Integer.parseInt(tagName.substring("binding_".length()));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /**
     * Marks view as the root of this binding; the Impls call it after clearing the layout tags.
     */
    protected void setRootTag(View view) {
        // The view's plain tag is overwritten here; the library stores the binding under the keyed
        // tag R.id.dataBinding.
        view.setTag(this);
    }

    /**
     * Posts one rebind pass to the main thread; requests made before it runs are merged into it.
     * Never binds synchronously: the Impl constructors request a rebind before any variable is
     * set.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Always a handler message here; the library posts a Choreographer frame callback from API
        // 16 on.
        mMainHandler.post(mRebindRunnable);
    }

    private void executePendingPass() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Makes slot localFieldId observe observable: null stops observing, the object already in
     * the slot changes nothing, another object replaces the old one. Each slot has its own
     * listener, so one object can be in several slots.
     *
     * @return true if the slot changed
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        SlotListener listener = mSlotListeners[localFieldId];
        if (listener != null) {
            if (listener.mTarget == observable) {
                return false;
            }
            listener.unregister();
            mSlotListeners[localFieldId] = null;
        }
        if (observable == null) {
            return listener != null;
        }
        // This listener holds the binding strongly, so the observable keeps the binding alive; the
        // library's listeners reach the binding through a weak reference.
        listener = new SlotListener(localFieldId, observable);
        mSlotListeners[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Layouts included into a binding layout; none of this project's layouts has any, so it is
     * only ever null.
     */
    protected static class IncludedLayouts {
    }

    /**
     * Listener of one slot. It may be called on any thread; it forwards the change to
     * onFieldChange and requests a rebind if that made the binding dirty.
     */
    private class SlotListener extends Observable.OnPropertyChangedCallback {
        private final int mLocalFieldId;
        private volatile Observable mTarget;

        SlotListener(int localFieldId, Observable target) {
            mLocalFieldId = localFieldId;
            mTarget = target;
        }

        void unregister() {
            Observable target = mTarget;
            mTarget = null;
            target.removeOnPropertyChangedCallback(this);
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // A change delivered after the slot moved to another object is dropped.
            if (sender != mTarget) {
                return;
            }
            if (onFieldChange(mLocalFieldId, sender, propertyId)) {
                requestRebind();
            }
        }
    }
}
