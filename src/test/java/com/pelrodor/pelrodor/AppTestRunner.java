package com.pelrodor.pelrodor;

import com.pelrodor.server.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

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

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.pelrodor.server")
                .build();
    }
}
