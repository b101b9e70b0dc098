package com.lanvalio;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox takes a class from android-all before the test class path, and android-all
 * holds a few stale org.apache.http classes (SSLSocketFactory, the host name verifiers, ...) that do
 * not fit the app's Apache HttpClient 4.5, so its https requests fail with an
 * IncompatibleClassChangeError. This has the sandbox take the whole package from the class path, as
 * the app ships it. Registered for Robolectric's injector in META-INF/services.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {

    public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
