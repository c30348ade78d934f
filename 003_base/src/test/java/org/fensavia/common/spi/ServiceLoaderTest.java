package org.fensavia.common.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * The rules the <code>_SPI</code> classes rest on, with providers listed in the test's own
 * <code>META-INF/services</code>: Runnable lists Failing then Shared, Supplier lists SelfBinding
 * then Shared.
 */
public class ServiceLoaderTest {

	/** A provider listed for two services. */
	public static class Shared implements Runnable, Supplier<Object> {
		public void run() {
		}

		public Object get() {
			return this;
		}
	}

	/** A provider whose constructor fails. */
	public static class Failing implements Runnable {
		public Failing() {
			throw new IllegalStateException("failing on purpose");
		}

		public void run() {
		}
	}

	/** A provider that binds the service it provides while it is created. */
	public static class SelfBinding implements Supplier<Object> {
		final List<Object> bound = new ArrayList<>();

		public SelfBinding() {
			for (Object service : ServiceLoader.load(Supplier.class)) {
				bound.add(service);
			}
		}

		public Object get() {
			return bound;
		}
	}

	@Test
	public void failingProviderFailsInNextAndTheNextOneFollows() {
		Iterator<Runnable> runnables = ServiceLoader.load(Runnable.class).iterator();
		try {
			runnables.next();
			fail("Failing was created");
		} catch (ServiceConfigurationError e) {
			assertEquals("failing on purpose", e.getCause().getMessage());
		}
		assertEquals(Shared.class, runnables.next().getClass());
	}

	@Test
	public void oneSharedInstancePerProviderAndNoneBuiltWhileUnderConstruction() {
		List<Supplier<?>> suppliers = new ArrayList<>();
		for (Supplier<?> supplier : ServiceLoader.load(Supplier.class)) {
			suppliers.add(supplier);
		}
		SelfBinding selfBinding = (SelfBinding) suppliers.get(0);
		Runnable shared = null;
		for (Iterator<Runnable> runnables = ServiceLoader.load(Runnable.class).iterator(); runnables.hasNext();) {
			try {
				shared = runnables.next();
			} catch (ServiceConfigurationError e) {
				// Failing
			}
		}
		assertSame(shared, suppliers.get(1));
		assertEquals(List.of(shared), selfBinding.bound);
		assertSame(selfBinding, ServiceLoader.load(Supplier.class).iterator().next());
	}
}
