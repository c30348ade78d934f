package org.fensavia.pipeline.saxon.impl;

import net.sf.saxon.s9api.Processor;

import org.fensavia.common.saxon.SaxonConfigurator;

/**
 * A Saxon Processor, configured by a {@link SaxonConfigurator}.
 */
public class ProcessorImpl extends Processor {

	private SaxonConfigurator configurator;

	/**
	 * Creates a processor that is not schema aware.
	 */
	public ProcessorImpl() {
		super(false);
	}

	/**
	 * Sets the configurator that {@link #activate()} applies.
	 * @param configurator the configurator
	 */
	public void setSaxonConfigurator(SaxonConfigurator configurator) {
		this.configurator = configurator;
	}

	/**
	 * Applies the configurator to this processor's configuration.
	 */
	public void activate() {
		configurator.configure(getUnderlyingConfiguration());
	}
}
