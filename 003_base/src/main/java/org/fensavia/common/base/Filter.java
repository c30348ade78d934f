package org.fensavia.common.base;

/**
 * Defines a unary operator which filters an object of the same type and returns a modified value.
 * There is no restriction regarding whether to return a new modified object or the same one passed to
 * {@link #filter(Object)}.
 * @param <T> the type of the object to filter
 */
public interface Filter<T> {

	/**
	 * Filters and return an object of type T.
	 * If there is no filter to apply then <code>value</code> can be return
	 * @param value value to filter, never null
	 * @return the result of the filtering, not null 
	 */
	public T filter(T value);
}
