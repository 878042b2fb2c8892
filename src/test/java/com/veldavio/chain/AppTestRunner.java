/*
 * Robolectric runner that, inside each test's sandbox, calls SoLoader.setInTestMode before
 * Robolectric's own per-test setup. SoLoader is loaded by name through the sandbox's class loader
 * and invoked by reflection, because the flag must be set on the sandbox's copy of the class, the
 * one the application code sees, not on a copy the runner loads itself.
 */
package com.veldavio.chain;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the host: before it creates the app's own ChainApplication from the manifest,
 * SoLoader is put in test mode (Fresco.initialize needs that off a device).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Runs before super.beforeTest, which sets up the application whose startup needs test
        // mode already on; a missing SoLoader class or method throws and fails the test.
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader")
                .getMethod("setInTestMode").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
