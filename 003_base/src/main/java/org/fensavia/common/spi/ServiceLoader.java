package org.fensavia.common.spi;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ServiceConfigurationError;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the providers of a service listed in <code>META-INF/services</code> and hands them out as
 * components: each provider class is created once and that instance is shared by every service it is
 * listed for. Providers are created lazily in {@link Iterator#next()}, so a provider that fails to be
 * created fails there and the caller can go on with the next one. A provider whose construction is
 * under way, because its constructor binds services itself, is skipped.
 * @param <S> the type of the service
 */
public final class ServiceLoader<S> implements Iterable<S> {

	private static final Logger log = LoggerFactory.getLogger(ServiceLoader.class);

	/** The one instance of each provider class created so far. */
	private static final Map<Class<?>, Object> instances = new HashMap<>();

	/** The provider classes whose construction is under way. */
	private static final Set<Class<?>> constructing = new HashSet<>();

	private final Class<S> service;

	private ServiceLoader(Class<S> service) {
		this.service = service;
	}

	/**
	 * Returns the providers of a service.
	 * @param service the type of the service
	 * @param <S> the type of the service
	 * @return an Iterable over the providers, created as the iteration reaches them
	 */
	public static <S> ServiceLoader<S> load(Class<S> service) {
		return new ServiceLoader<>(service);
	}

	/**
	 * Returns an iterator over the providers of the service, in the order of the class path.
	 * @return the iterator; its <code>next()</code> throws a {@link ServiceConfigurationError} when
	 *         the provider cannot be created
	 */
	public Iterator<S> iterator() {
		final Iterator<java.util.ServiceLoader.Provider<S>> providers = java.util.ServiceLoader.load(service).stream().iterator();
		return new Iterator<S>() {

			private Class<? extends S> nextType;

			public boolean hasNext() {
				while (nextType == null && providers.hasNext()) {
					Class<? extends S> type = providers.next().type();
					synchronized (instances) {
						if (constructing.contains(type)) {
							log.trace("Skipping " + type.getName() + ", whose construction is under way");
						} else {
							nextType = type;
						}
					}
				}
				return nextType != null;
			}

			public S next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Class<? extends S> type = nextType;
				nextType = null;
				return service.cast(instance(type));
			}
		};
	}

	/**
	 * Returns the shared instance of a provider class, creating it on first use.
	 */
	private static Object instance(Class<?> type) {
		synchronized (instances) {
			Object instance = instances.get(type);
			if (instance == null) {
				constructing.add(type);
				try {
					instance = type.getConstructor().newInstance();
				} catch (InvocationTargetException e) {
					throw new ServiceConfigurationError("Provider " + type.getName() + " could not be created", e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new ServiceConfigurationError("Provider " + type.getName() + " could not be created", e);
				} finally {
					constructing.remove(type);
				}
				instances.put(type, instance);
			}
			return instance;
		}
	}
}
