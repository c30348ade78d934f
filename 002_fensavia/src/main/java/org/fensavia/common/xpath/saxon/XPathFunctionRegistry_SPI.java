/*
 * Builds a function registry at construction time from services found through the project's
 * ServiceLoader. First each Saxon ExtensionFunctionDefinition goes to addFunction, then each
 * ExtensionFunctionProvider goes to addFunctionProvider. Each pass counts its successful bindings,
 * logs and skips a service whose lookup or registration throws, and ends with a trace of the
 * count. The properties map names the component "xpath-registry" and is returned by
 * spi_getProperties.
 */
package org.fensavia.common.xpath.saxon;

import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;

public class XPathFunctionRegistry_SPI extends XPathFunctionRegistry implements ServiceWithProperties {
private static final Logger spi_log = org.slf4j.LoggerFactory.getLogger(XPathFunctionRegistry_SPI.class);
public XPathFunctionRegistry_SPI() {
	super();
	this.spi_log.trace("Creating XPathFunctionRegistry");
	this.spi_props = new java.util.HashMap();
	this.spi_props.put("component.name", "xpath-registry");
	// bind on all or few services
	int minRef = 0;
	// A maxRef of -1 sets no upper bound, because the break below only fires for a positive limit,
	// so every discovered definition is bound.
	int maxRef = -1;
	this.spi_log.trace("Binding "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" services...");
	int refCount = 0;
	try {
		Iterator<net.sf.saxon.lib.ExtensionFunctionDefinition> services =
				org.fensavia.common.spi.ServiceLoader.load(net.sf.saxon.lib.ExtensionFunctionDefinition.class).iterator();
		while(services.hasNext()) {
			// A definition whose retrieval or registration throws is logged and skipped here, and
			// the loop moves on to the next one; only services that were added reach refCount++.
			try {
				net.sf.saxon.lib.ExtensionFunctionDefinition service = services.next();
				addFunction(service);
				this.spi_log.trace("Bound "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" service: "+ service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
				refCount++;
				// With a positive limit, for example maxRef 2, the loop stops right after the
				// second successful bind even if more services remain.
				if (maxRef>0&&refCount==maxRef) break;
			} catch (Throwable exception) {
			this.spi_log.error("Error while binding "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" service", exception);
			}
		}
	} catch (Throwable exception) {
		// Reached when loading or iterating the services fails outside a single service; the error
		// is logged and construction goes on with whatever was bound so far.
		this.spi_log.error("Error while binding "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" services", exception);
	}
	// Only successful bindings count toward minRef; falling short logs a warning and aborts
	// construction with a RuntimeException.
	if (refCount<minRef) {
		this.spi_log.warn("No "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" found");
		throw new RuntimeException("No "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" found");
	}
	this.spi_log.trace("Bound "+ refCount +" "+ net.sf.saxon.lib.ExtensionFunctionDefinition.class.getName() +" services.");
	// bind on all or few services
	int minRef1 = 0;
	int maxRef1 = -1;
	// Providers are bound in a second pass with the same bounds and error handling, and it runs
	// only after every definition pass has finished.
	this.spi_log.trace("Binding "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" services...");
	int refCount1 = 0;
	try {
		Iterator<org.fensavia.common.xpath.saxon.ExtensionFunctionProvider> services =
				org.fensavia.common.spi.ServiceLoader.load(org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class).iterator();
		while(services.hasNext()) {
			try {
				org.fensavia.common.xpath.saxon.ExtensionFunctionProvider service = services.next();
				addFunctionProvider(service);
				this.spi_log.trace("Bound "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" service: "+ service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
				refCount1++;
				if (maxRef1>0&&refCount1==maxRef1) break;
			} catch (Throwable exception) {
			this.spi_log.error("Error while binding "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" service", exception);
			}
		}
	} catch (Throwable exception) {
		this.spi_log.error("Error while binding "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" services", exception);
	}
	if (refCount1<minRef1) {
		this.spi_log.warn("No "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" found");
		throw new RuntimeException("No "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" found");
	}
	this.spi_log.trace("Bound "+ refCount1 +" "+ org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class.getName() +" services.");
}
private boolean spi_deactivated = false;
/**
 * Created in the constructor and returned as is by spi_getProperties, so callers get this same map
 * instance.
 */
private final Map spi_props;
public void spi_deactivate() {}
public Map spi_getProperties() {
	return this.spi_props;
}
}
