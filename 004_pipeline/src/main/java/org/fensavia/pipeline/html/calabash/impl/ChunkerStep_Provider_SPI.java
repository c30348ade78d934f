/*
 * Exposes a ChunkerStep provider as a service with a fixed property map naming its component and
 * qualified step type.
 */
package org.fensavia.pipeline.html.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkerStep_Provider_SPI extends ChunkerStep.Provider
	implements ServiceWithProperties {

	private static final Logger spi_log =
		LoggerFactory.getLogger(ChunkerStep_Provider_SPI.class);
	private final Map spi_props;

	public ChunkerStep_Provider_SPI() {
		spi_log.trace("Creating ChunkerStep.Provider");
		spi_props = new HashMap();
		spi_props.put("component.name","px:chunker");
		// The type value uses {namespace-uri}local-name notation for the qualified step name.
		spi_props.put("type","{http://www.fensavia.org/ns/pipeline/xproc}chunker");
	}

	public Map spi_getProperties() {
		// Returns the same mutable map on every call, not a copy.
		return spi_props;
	}

} // end of class ChunkerStep_Provider_SPI
