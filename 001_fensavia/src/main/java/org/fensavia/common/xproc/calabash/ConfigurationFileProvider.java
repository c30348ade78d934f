package org.fensavia.common.xproc.calabash;

import java.io.InputStream;

/**
 * Provides an XML Calabash configuration document that the host reads into its configuration.
 */
public interface ConfigurationFileProvider {

	/**
	 * Opens the configuration document.
	 * @return the document's content
	 */
	public InputStream get();
}
