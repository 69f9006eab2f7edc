package com.company.app;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;

/**
 * Runs each test in a sandbox of its own, as an app runs in a process of its own: the app keeps
 * process-wide singletons (the broker services with their context, the navigation stack, GPS)
 * that Robolectric would otherwise carry from one test's application into the next.
 */
public class FreshAppRunner extends RobolectricTestRunner {

    private FrameworkMethod last;

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        if (method != last) {
            last = method;
            try {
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
}
