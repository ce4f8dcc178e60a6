/*
 * Builds each test's sandbox class loader from the configuration the base Robolectric runner would
 * make, then adds two exclusions before building it, so every other default and instrumented
 * package stays as Robolectric sets it.
 */
package com.mivorio.dev86290.app252984;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 carries 19 legacy org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpParams, ...)
 * that the sandbox would load instead of httpclient/httpcore's. This runner loads all of org.apache.http from
 * the test class path instead (httpclient must come before android-all in the pom).
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
    /**
     * JUnit creates runners through this one-argument constructor, so it only passes the test
     * class on.
     */
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting the builder from super's result keeps the stock configuration, and only the
        // org.apache.http exclusions are added on top.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http")
            // packagesToNotAcquire is not part of InstrumentationConfiguration.equals(), so without this
            // line a sandbox cached by a plain RobolectricTestRunner test would be reused here.
            .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
            .build();
    }
}
