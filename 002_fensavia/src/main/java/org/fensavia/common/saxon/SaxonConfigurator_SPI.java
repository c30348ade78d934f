/*
 * Sets up a SaxonConfigurator by finding service providers through the project's ServiceLoader
 * when the object is constructed. It binds three kinds in a fixed order: exactly one
 * XPathFunctionRegistry through setXPathFunctionRegistry, at most one optional URIResolver through
 * setURIResolver, and every PackageDetails found through addPackageDetails. An error while
 * fetching or binding a single provider is logged and the loop moves on. Construction fails with a
 * RuntimeException only when fewer providers bind than a kind's minimum.
 */
package org.fensavia.common.saxon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.URIResolver;

import net.sf.saxon.trans.packages.PackageDetails;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.XPathFunctionRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings(value = {"rawtypes", "unchecked"})
public class SaxonConfigurator_SPI extends SaxonConfigurator implements ServiceWithProperties
{

    private final static Logger log = LoggerFactory.getLogger(SaxonConfigurator_SPI.class);
    // Component properties, seeded with a default component.name in the constructor.
    // spi_getProperties returns this same map instance.
    private final Map props;
    private boolean deactivated = false;

    public SaxonConfigurator_SPI() {
        super();
        log.trace("Creating SaxonConfigurator");
        // Component properties
        this.props = new HashMap();
        // Component property defaults
        this.props.put("component.name", "saxon-configurator");
        // Bind org.fensavia.common.xpath.saxon.XPathFunctionRegistry references
        log.trace("Binding org.fensavia.common.xpath.saxon.XPathFunctionRegistry services...");
        // Minimum and maximum of 1: a registry is required, and the search stops after the first
        // one binds.
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;
        try {
            Iterator<XPathFunctionRegistry> refs = ServiceLoader.load(org.fensavia.common.xpath.saxon.XPathFunctionRegistry.class).iterator();
            while (refs.hasNext()) {
                // Only this provider is skipped on failure; the outer loop asks hasNext again, so
                // a later provider can still bind.
                try {
                    XPathFunctionRegistry ref = refs.next();
                    this.setXPathFunctionRegistry(ref);
                    log.trace("Bound org.fensavia.common.xpath.saxon.XPathFunctionRegistry service: " + ref.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ref)));
                    refCount++;
                    // A maximum of zero or less means no cap, which is how the PackageDetails loop
                    // uses -1. Here the maximum is 1, so the first successful bind makes refCount
                    // 1 and breaks, and later registries are never asked for.
                    if (maxRef > 0 && refCount == maxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    log.error("Error while binding org.fensavia.common.xpath.saxon.XPathFunctionRegistry service", e);
                }
            }
        } catch (Throwable e) {
            log.error("Error while binding org.fensavia.common.xpath.saxon.XPathFunctionRegistry services", e);
        }
        // With no usable registry, refCount stays 0, which is below 1, so the constructor throws
        // and no instance exists without a registry.
        if (refCount < minRef) {
            log.warn("No org.fensavia.common.xpath.saxon.XPathFunctionRegistry found");
            throw new RuntimeException("No org.fensavia.common.xpath.saxon.XPathFunctionRegistry found");
        }
        log.trace("Bound " + refCount + " org.fensavia.common.xpath.saxon.XPathFunctionRegistry services.");
        // Bind javax.xml.transform.URIResolver references
        log.trace("Binding javax.xml.transform.URIResolver services...");
        // Minimum 0 and maximum 1: a resolver is optional, and only the first one that binds is
        // used. With a minimum of 0 the count check below cannot throw.
        int minRef1 = 0;
        int maxRef1 = 1;
        int refCount1 = 0;
        try {
            Iterator<URIResolver> refs1 = ServiceLoader.load(URIResolver.class).iterator();
            while (refs1.hasNext()) {
                try {
                    URIResolver ref1 = refs1.next();
                    this.setURIResolver(ref1);
                    log.trace("Bound javax.xml.transform.URIResolver service: " + ref1.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ref1)));
                    refCount1++;
                    if (maxRef1 > 0 && refCount1 == maxRef1) {
                        break;
                    }
                } catch (Throwable e) {
                    log.error("Error while binding javax.xml.transform.URIResolver service", e);
                }
            }
        } catch (Throwable e) {
            log.error("Error while binding javax.xml.transform.URIResolver services", e);
        }
        if (refCount1 < minRef1) {
            log.warn("No javax.xml.transform.URIResolver found");
            throw new RuntimeException("No javax.xml.transform.URIResolver found");
        }
        log.trace("Bound " + refCount1 + " javax.xml.transform.URIResolver services.");
        // Bind net.sf.saxon.trans.packages.PackageDetails references
        log.trace("Binding net.sf.saxon.trans.packages.PackageDetails services...");
        int minRef2 = 0;
        // Maximum -1 removes the cap, so each PackageDetails the iterator yields is passed to
        // addPackageDetails. For example, three providers give refCount2 = 3.
        int maxRef2 = -1;
        int refCount2 = 0;
        try {
            Iterator<PackageDetails> refs2 = ServiceLoader.load(PackageDetails.class).iterator();
            while (refs2.hasNext()) {
                try {
                    PackageDetails ref2 = refs2.next();
                    this.addPackageDetails(ref2);
                    log.trace("Bound net.sf.saxon.trans.packages.PackageDetails service: " + ref2.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ref2)));
                    refCount2++;
                    if (maxRef2 > 0 && refCount2 == maxRef2) {
                        break;
                    }
                } catch (Throwable e) {
                    log.error("Error while binding net.sf.saxon.trans.packages.PackageDetails service", e);
                }
            }
        } catch (Throwable e) {
            log.error("Error while binding net.sf.saxon.trans.packages.PackageDetails services", e);
        }
        if (refCount2 < minRef2) {
            log.warn("No net.sf.saxon.trans.packages.PackageDetails found");
            throw new RuntimeException("No net.sf.saxon.trans.packages.PackageDetails found");
        }
        log.trace("Bound " + refCount2 + " net.sf.saxon.trans.packages.PackageDetails services.");
    }

    public void spi_deactivate() {
    }

    // Returns the live map, not a copy, so changes made by callers show up here.
    public Map spi_getProperties() {
        return props;
    }
}
