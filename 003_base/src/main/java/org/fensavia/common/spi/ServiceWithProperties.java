package org.fensavia.common.spi;

import java.util.Map;

/**
 * A service created by the {@link ServiceLoader} that shows the properties of its component, such as
 * its <code>component.name</code> or the <code>type</code> of a step it provides.
 */
public interface ServiceWithProperties {

	/**
	 * Returns the component properties of this service.
	 * @return the properties, never null
	 */
	@SuppressWarnings("rawtypes")
	public Map spi_getProperties();
}
