package org.fensavia.common.xproc.calabash;

import java.io.InputStream;
import java.util.Map;

/**
 * Provides a configuration document that is bundled as a resource.
 */
public class BundledConfigurationFileProvider implements ConfigurationFileProvider {

	private String path;

	private Class<?> context;

	/**
	 * Takes the resource's <code>path</code> from the properties.
	 * @param properties the component properties
	 * @param context the class whose jar holds the resource
	 */
	public void activate(Map<?,?> properties, Class<?> context) {
		this.path = (String) properties.get("path");
		this.context = context;
	}

	public InputStream get() {
		return context.getResourceAsStream(path);
	}
}
