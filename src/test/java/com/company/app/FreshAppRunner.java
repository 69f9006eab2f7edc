package com.company.app;

import com.company.keystore.DeviceKeyStoreProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs each test in a sandbox of its own, as an app runs in a process of its own: the app keeps
 * process-wide singletons (the broker services with their context, the navigation stack, GPS)
 * that Robolectric would otherwise carry from one test's application into the next. Each process
 * also gets the device's keystore, which Robolectric lacks.
 */
public class FreshAppRunner extends RobolectricTestRunner {

    /**
     * The cache is cleared only when the method changes, so repeated calls for one test get the
     * same sandbox.
     */
    private FrameworkMethod last;

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        if (method != last) {
            last = method;
            try {
                // The runner keeps sandboxes in private maps keyed by configuration. Emptying the
                // map makes the next call build a new sandbox with fresh statics. A renamed field
                // fails every test.
                Field manager = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
                manager.setAccessible(true);
                Field cache = SandboxManager.class.getDeclaredField("sandboxesByKey");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(manager.get(this))).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.getSandbox(method);
    }

    /**
     * Installs the stand-in for the device's "AndroidKeyStore" as the app's class loader sees it.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Security.addProvider ignores a provider whose name is already installed, so the previous
        // test's provider is removed first.
        Security.removeProvider("AndroidKeyStore");
        // Loaded through the sandbox, so the provider's classes are the ones the app's code sees.
        Security.addProvider((Provider) sandbox.bootstrappedClass(DeviceKeyStoreProvider.class).getConstructor().newInstance());
    }
}
