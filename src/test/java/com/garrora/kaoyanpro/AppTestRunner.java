package com.garrora.kaoyanpro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with two classes kept out of the sandboxes: the JNI library binds to one class
 * loader, and the stand-in server's state is shared by the whole JVM. Each test runs in a sandbox of
 * its own, so that the app's statics start anew as in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.melrinia.encrypt.KybEncryptUtil")
				.doNotAcquirePackage("standin.")
				// a name of its own gives each test a sandbox of its own: a new process, as on a device
				.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
