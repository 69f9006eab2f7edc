// Stand-in for androidx.databinding's runtime (databinding-runtime), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding;

/**
 * An {@link Observable} that keeps its listeners itself. Subclasses call {@link #notifyChange()}
 * when any property changed, or {@link #notifyPropertyChanged(int)} for one property.
 * <p>
 * The listener store is private and transient with no bean accessors, so Jackson and the JSON
 * view models that extend this class never see it.
 */
public class BaseObservable implements Observable {

    /** Calls one listener; the registry uses it to deliver a property id. */
    private static final CallbackRegistry.NotifierCallback<OnPropertyChangedCallback, Observable, Void> NOTIFIER =
            new CallbackRegistry.NotifierCallback<OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(OnPropertyChangedCallback callback, Observable sender, int propertyId, Void unused) {
                    callback.onPropertyChanged(sender, propertyId);
                }
            };

    /** Created on the first listener, so objects nobody observes carry no registry. */
    private transient CallbackRegistry<OnPropertyChangedCallback, Observable, Void> mCallbacks;

    public BaseObservable() {
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (mCallbacks == null) {
                mCallbacks = new CallbackRegistry<>(NOTIFIER);
            }
        }
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.remove(callback);
    }

    /**
     * Tells every listener that all properties may have changed (property id 0, BR._all).
     */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    /**
     * Tells every listener that the property with the given BR id changed. Listeners run on the
     * calling thread.
     */
    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.notifyCallbacks(this, fieldId, null);
    }
}
