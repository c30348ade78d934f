/*
 * Builds the Saxon XPath factory around a discovered SaxonConfigurator. The constructor loads
 * SaxonConfigurator services through the project's ServiceLoader and passes the first one that
 * binds to setSaxonConfigurator. Only then does it call activate, so activation runs with a
 * configurator set. If none binds, construction fails with a RuntimeException before activate
 * runs. The properties map names the component "saxon-xpath-factory".
 */
package org.fensavia.common.xpath.saxon.impl;

import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;

public class XPathFactoryImpl_SPI extends XPathFactoryImpl implements ServiceWithProperties {
private static final Logger spi_log = org.slf4j.LoggerFactory.getLogger(XPathFactoryImpl_SPI.class);
public XPathFactoryImpl_SPI() {
	super();
	this.spi_log.trace("Creating XPathFactoryImpl");
	this.spi_props = new java.util.HashMap();
	this.spi_props.put("component.name", "saxon-xpath-factory");
	// bind on all or few services
	int minRef = 1;
	// Both bounds are 1, so one configurator is required and the loop stops after the first
	// successful bind; if the first service throws, it is logged and the next one is tried.
	int maxRef = 1;
	this.spi_log.trace("Binding "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" services...");
	int refCount = 0;
	try {
		Iterator<org.fensavia.common.saxon.SaxonConfigurator> services =
				org.fensavia.common.spi.ServiceLoader.load(org.fensavia.common.saxon.SaxonConfigurator.class).iterator();
		while(services.hasNext()) {
			try {
				org.fensavia.common.saxon.SaxonConfigurator service = services.next();
				setSaxonConfigurator(service);
				this.spi_log.trace("Bound "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" service: "+ service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
				refCount++;
				if (maxRef>0&&refCount==maxRef) break;
			} catch (Throwable exception) {
			this.spi_log.error("Error while binding "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" service", exception);
			}
		}
	} catch (Throwable exception) {
		this.spi_log.error("Error while binding "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" services", exception);
	}
	// When no service bound, for example none is registered or each one threw, construction ends
	// here with a warning and an exception, and activate is never reached.
	if (refCount<minRef) {
		this.spi_log.warn("No "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" found");
		throw new RuntimeException("No "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" found");
	}
	this.spi_log.trace("Bound "+ refCount +" "+ org.fensavia.common.saxon.SaxonConfigurator.class.getName() +" services.");
	this.spi_log.trace("Activating XPathFactoryImpl");
	// Runs last, after setSaxonConfigurator has succeeded for one service.
	this.activate();
}
private boolean spi_deactivated = false;
private final Map spi_props;
public void spi_deactivate() {}
public Map spi_getProperties() {
	return this.spi_props;
}
}
