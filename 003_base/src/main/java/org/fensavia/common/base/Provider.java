package org.fensavia.common.base;

/**
 * Provides instances.
 * 
 * @param <T>
 *            The type of objects to return
 */
public interface Provider<T> {

	/**
	 * Returns a fully qualified instance.
	 * 
	 * @return A fully qualified <code>T</code>.
	 */
	public T provide();
}
