/*
 * Shared setup for Robolectric app tests. Before each test it makes sure a BackendServer belongs
 * to the current test class, routes plain http through it with the JVM proxy properties, and nulls
 * app singletons by reflection. After each test it polls thread stacks until no TaskManager code
 * is running. Subclasses use the helpers to read the server's store and SMS codes, find tabs, and
 * drive the main looper; waitFor polls a condition while idling the looper, because background
 * work posts its answers there.
 */
package com.veldavio.chain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.chain.base.task.TaskManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Base of the app's tests. Robolectric creates ChainApplication from the manifest (through
 * AppTestRunner); the backend replacement runs on 127.0.0.1, fresh for each test class, and the
 * JVM proxy setting sends every http URL the app calls to it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    /** The backend replacement of the running test class. */
    protected static BackendServer backend;
    /**
     * The test class that started the current server; when another class runs, the server is
     * stopped and a new one started, so tests of one class share its state.
     */
    private static Class<?> backendOwner;

    /**
     * Singletons (class#field) that keep the previous test's application and receivers; each test
     * starts without them.
     */
    private static final String[] SINGLETONS = {
            "com.veldavio.chain.util.UserSession#instance", "com.veldavio.chain.base.AppManager#instance",
            "android.support.v4.content.LocalBroadcastManager#mInstance"};

    @Before
    public void startHost() throws Exception {
        // Compared by Class identity: the first test of each subclass replaces the server, and
        // later tests of that class reuse it together with its store.
        if (backendOwner != getClass()) {
            if (backend != null) {
                backend.stop();
            }
            backend = BackendServer.start();
            backendOwner = getClass();
        }
        // Set before every test, since a new server can have a new port; only the http.*
        // properties are set, so https URLs do not use the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        // Each entry splits at # into class name and field name; the field is static, so set(null,
        // null) clears it, and a missing class or field throws and fails the test.
        for (String name : SINGLETONS) {
            String[] parts = name.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Waits, at most 10 s, for the background threads of TaskManager that the test started, so that
     * none answers into the next test's start.
     */
    @After
    public void endBackgroundTasks() throws InterruptedException {
        // Polls every 10 ms because there is no handle on TaskManager's threads; after 10 s it
        // gives up without failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && taskRunning()) {
            Thread.sleep(10);
        }
    }

    private static boolean taskRunning() {
        // A thread counts as busy if any frame's class name starts with TaskManager's name, which
        // also covers its nested and anonymous classes such as TaskManager$1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(TaskManager.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits, at most 10 s each, for the plain threads started since {@code before} was taken. */
    protected static void joinThreadsSince(Set<Thread> before) throws InterruptedException {
        // Only threads named with the Thread- prefix, the default names of unnamed
        // java.lang.Thread objects, are joined; named and pooled threads are left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    /** The replacement's in-memory store. */
    protected static ObjectNode store() throws Exception {
        // Reads the server's private store field by reflection; field.get returns the field's own
        // object, so edits to the returned node act on the server's live data.
        Field field = backend.getClass().getDeclaredField("store");
        field.setAccessible(true);
        return (ObjectNode) field.get(backend);
    }

    /** The code the backend replacement last sent by SMS to the phone for the type of request. */
    protected static String lastCode(String phone, String type) {
        return backend.lastCode(phone, type);
    }

    /** The tab bar's entry with this title. */
    protected static View tab(MainActivity main, int title) {
        // Matches tabs by their text against the string resource, so every child of llTabs has to
        // be a TextView or the cast fails.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.llTabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (main.getString(title).equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        // An AssertionError makes a missing tab fail the test instead of returning null to the
        // caller.
        throw new AssertionError("no tab");
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        // Runs only tasks that are due at the looper's current time; work posted with a delay
        // needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, running what falls due (postDelayed work). */
    protected static void idleFor(long millis) {
        // Moves the main looper's clock on by millis; idleFor(500) runs anything posted with a
        // delay of up to 500 ms.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Waits, at most 10 s, until the condition holds, running the main looper meanwhile (TaskManager
     * works on background threads and answers on the main looper).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // One idle before the first check, so answers already posted are delivered before the
        // condition is read.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Checked only after the condition was found false, so a condition that turns true
                // on the last idle still passes.
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the deadline still bounds the
                // wait.
                Thread.currentThread().interrupt();
            }
            idle();
        }
    }
}
