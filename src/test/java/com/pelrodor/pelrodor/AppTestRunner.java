package com.pelrodor.pelrodor;

import com.pelrodor.server.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Starts the stand-in server once for the run and points the app's settings at it and at this
 * machine before any application starts; the server's classes are shared with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StandInServer sServer;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (sServer == null) {
                try {
                    sServer = StandInServer.start(0);
                } catch (IOException e) {
                    throw new InitializationError(e);
                }
                System.getProperties().put(StandInServer.class.getName(), sServer);
                System.setProperty("pelrodor.server", sServer.getBaseURL());
                System.setProperty("pelrodor.ping.host", "127.0.0.1");
                System.setProperty("pelrodor.hub.hosts", "127.0.0.1");
            }
        }
    }

    /**
     * The app's singletons keep the Application and database of the test that made them, and the
     * sync blocks their entries; each test's app starts without them, as a new process would.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader app = sandbox.getRobolectricClassLoader();
        ReflectionHelpers.setStaticField(app.loadClass("com.pelrodor.pelrodor.util.LanguageHandler"), "mInstance", null);
        Class<?> dbHelper = app.loadClass("com.pelrodor.pelrodor.db.DBHelper");
        Object database = ReflectionHelpers.getStaticField(dbHelper, "sInstance");
        ReflectionHelpers.setStaticField(dbHelper, "sInstance", null);
        if (database != null) {
            ReflectionHelpers.callInstanceMethod(database, "close");
        }
        ((List<?>) ReflectionHelpers.getStaticField(app.loadClass("com.pelrodor.pelrodor.PelroDorApplication"), "syncedBlocks")).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.pelrodor.server")
                .build();
    }
}
