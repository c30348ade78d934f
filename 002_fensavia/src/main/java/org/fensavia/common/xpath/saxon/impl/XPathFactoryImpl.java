package org.fensavia.common.xpath.saxon.impl;

import org.fensavia.common.saxon.SaxonConfigurator;

/**
 * Saxon's JAXP XPathFactory, configured by a {@link SaxonConfigurator}.
 */
public class XPathFactoryImpl extends net.sf.saxon.xpath.XPathFactoryImpl {

	private SaxonConfigurator configurator;

	/**
	 * Sets the configurator that {@link #activate()} applies.
	 * @param configurator the configurator
	 */
	public void setSaxonConfigurator(SaxonConfigurator configurator) {
		this.configurator = configurator;
	}

	/**
	 * Applies the configurator to this factory's configuration.
	 */
	public void activate() {
		configurator.configure(getConfiguration());
	}
}
