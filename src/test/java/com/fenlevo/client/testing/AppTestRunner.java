package com.fenlevo.client.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Leaves org.apache.http to httpclient 4.5 (android-all's few legacy copies would win otherwise)
 * and the service stand-in to the plain class loader, so every sandbox talks to one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// HostingApi.shared() keeps one server per loaded copy of its class. Left to the parent
		// loader, that copy is shared by every sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("hostingapi")
				.build();
	}
}
