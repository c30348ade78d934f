/*
 * Builds an HTML document builder whose collaborators are found through ServiceLoader when the
 * object is constructed. The constructor binds the delegate's dependencies in a fixed order: XML
 * parsers, then a URIResolver, an EntityResolver and a Saxon Processor. Each binding pass walks
 * the providers, hands each one to the matching setter and counts the ones that bind without
 * throwing. A provider that throws is logged and skipped, as is any failure of the lookup as a
 * whole. For the last three types the pass stops after the first provider that binds, and
 * construction throws RuntimeException if none did. After construction, parsing and content-type
 * checks simply forward to the wrapped HtmlDocumentBuilder.
 */
package org.fensavia.pipeline.html.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xml.DocumentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlDocumentBuilder_SPI implements ServiceWithProperties, DocumentBuilder {

	private static final Logger spi_log = LoggerFactory.getLogger(HtmlDocumentBuilder_SPI.class);

	/**
	 * Holds only the "component.name" entry. spi_getProperties returns this same map instance, so
	 * anything a caller puts into it is seen by later callers.
	 */
	private final Map                 spi_props;
	@SuppressWarnings("unused")
	private       boolean             spi_deactivated = false;
	/**
	 * Field initializers run before the constructor body, so the delegate already exists when the
	 * binding passes call its setters.
	 */
	private final HtmlDocumentBuilder delegate        = new HtmlDocumentBuilder();

	public HtmlDocumentBuilder_SPI() {
		spi_log.trace("Creating HtmlDocumentBuilder");
		spi_props = new HashMap<>();
		spi_props.put("component.name", "html-document-builder");
		spi_log.trace("Binding org.fensavia.common.xml.DocumentBuilder services...");
		// Goes up only after setXmlParser and its trace log both return, so a provider that throws
		// is never counted.
		int org_fensavia_common_xml_DocumentBuilder_count = 0;
		// The outer try covers the lookup and iteration themselves. If load, iterator() or
		// hasNext() throws, the error is logged and binding for this type ends with whatever count
		// was reached.
		try {
			final java.util.Iterator<org.fensavia.common.xml.DocumentBuilder> org_fensavia_common_xml_DocumentBuilder_iterator = ServiceLoader.load(org.fensavia.common.xml.DocumentBuilder.class).iterator();
			while (org_fensavia_common_xml_DocumentBuilder_iterator.hasNext()) {
				// The inner try isolates one provider. If next() or the setter throws, the error
				// is logged and the loop moves on to the next provider.
				try {
					final org.fensavia.common.xml.DocumentBuilder org_fensavia_common_xml_DocumentBuilder_service = org_fensavia_common_xml_DocumentBuilder_iterator.next();
					delegate.setXmlParser(org_fensavia_common_xml_DocumentBuilder_service);
					// Identifies the bound instance by class name plus its identity hash in hex,
					// so an identity hash of 255 prints as "@ff".
					spi_log.trace("Bound org.fensavia.common.xml.DocumentBuilder service: " + org_fensavia_common_xml_DocumentBuilder_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(org_fensavia_common_xml_DocumentBuilder_service)));
					org_fensavia_common_xml_DocumentBuilder_count++;
					// There is no limit: every DocumentBuilder found is handed to setXmlParser in
					// iteration order.
				} catch (Throwable org_fensavia_common_xml_DocumentBuilder_e) {
					spi_log.error("Error while binding org.fensavia.common.xml.DocumentBuilder service", org_fensavia_common_xml_DocumentBuilder_e);
				}
			}
		} catch (Throwable org_fensavia_common_xml_DocumentBuilder_e) {
			spi_log.error("Error while binding org.fensavia.common.xml.DocumentBuilder services", org_fensavia_common_xml_DocumentBuilder_e);
		}
		if (org_fensavia_common_xml_DocumentBuilder_count < 0) {
			spi_log.warn("No org.fensavia.common.xml.DocumentBuilder found");
			throw new RuntimeException("No org.fensavia.common.xml.DocumentBuilder found");
		}
		// Reports how many providers were bound; with three parsers that all bind, it logs "Bound
		// 3".
		spi_log.trace("Bound " + org_fensavia_common_xml_DocumentBuilder_count + " org.fensavia.common.xml.DocumentBuilder services.");
		spi_log.trace("Binding javax.xml.transform.URIResolver services...");
		int javax_xml_transform_URIResolver_count = 0;
		try {
			// Follows the same pattern as the parser pass, except that only one resolver is kept.
			final java.util.Iterator<javax.xml.transform.URIResolver> javax_xml_transform_URIResolver_iterator = ServiceLoader.load(javax.xml.transform.URIResolver.class).iterator();
			while (javax_xml_transform_URIResolver_iterator.hasNext()) {
				try {
					final javax.xml.transform.URIResolver javax_xml_transform_URIResolver_service = javax_xml_transform_URIResolver_iterator.next();
					delegate.setURIResolver(javax_xml_transform_URIResolver_service);
					spi_log.trace("Bound javax.xml.transform.URIResolver service: " + javax_xml_transform_URIResolver_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(javax_xml_transform_URIResolver_service)));
					javax_xml_transform_URIResolver_count++;
					// Stops at the first successful binding, and later providers are not visited.
					// If provider A throws and provider B binds, then B is the resolver in use and
					// the count is 1.
					if (javax_xml_transform_URIResolver_count == 1) break;
				} catch (Throwable javax_xml_transform_URIResolver_e) {
					spi_log.error("Error while binding javax.xml.transform.URIResolver service", javax_xml_transform_URIResolver_e);
				}
			}
		} catch (Throwable javax_xml_transform_URIResolver_e) {
			spi_log.error("Error while binding javax.xml.transform.URIResolver services", javax_xml_transform_URIResolver_e);
		}
		// The count is zero when no provider exists, when every provider threw, or when the lookup
		// itself failed. In any of these cases the constructor throws and no instance is produced.
		if (javax_xml_transform_URIResolver_count < 1) {
			spi_log.warn("No javax.xml.transform.URIResolver found");
			throw new RuntimeException("No javax.xml.transform.URIResolver found");
		}
		spi_log.trace("Bound " + javax_xml_transform_URIResolver_count + " javax.xml.transform.URIResolver services.");
		spi_log.trace("Binding org.xml.sax.EntityResolver services...");
		int org_xml_sax_EntityResolver_count = 0;
		try {
			final java.util.Iterator<org.xml.sax.EntityResolver> org_xml_sax_EntityResolver_iterator = ServiceLoader.load(org.xml.sax.EntityResolver.class).iterator();
			while (org_xml_sax_EntityResolver_iterator.hasNext()) {
				try {
					final org.xml.sax.EntityResolver org_xml_sax_EntityResolver_service = org_xml_sax_EntityResolver_iterator.next();
					delegate.setEntityResolver(org_xml_sax_EntityResolver_service);
					spi_log.trace("Bound org.xml.sax.EntityResolver service: " + org_xml_sax_EntityResolver_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(org_xml_sax_EntityResolver_service)));
					org_xml_sax_EntityResolver_count++;
					// Binds only one EntityResolver, with the same first-success rule as the
					// URIResolver pass.
					if (org_xml_sax_EntityResolver_count == 1) break;
				} catch (Throwable org_xml_sax_EntityResolver_e) {
					spi_log.error("Error while binding org.xml.sax.EntityResolver service", org_xml_sax_EntityResolver_e);
				}
			}
		} catch (Throwable org_xml_sax_EntityResolver_e) {
			spi_log.error("Error while binding org.xml.sax.EntityResolver services", org_xml_sax_EntityResolver_e);
		}
		// A missing EntityResolver aborts construction even though a URIResolver was already set
		// on the delegate. The partly wired delegate is never reachable, because the object is
		// never returned.
		if (org_xml_sax_EntityResolver_count < 1) {
			spi_log.warn("No org.xml.sax.EntityResolver found");
			throw new RuntimeException("No org.xml.sax.EntityResolver found");
		}
		spi_log.trace("Bound " + org_xml_sax_EntityResolver_count + " org.xml.sax.EntityResolver services.");
		spi_log.trace("Binding net.sf.saxon.s9api.Processor services...");
		int net_sf_saxon_s9api_Processor_count = 0;
		try {
			final java.util.Iterator<net.sf.saxon.s9api.Processor> net_sf_saxon_s9api_Processor_iterator = ServiceLoader.load(net.sf.saxon.s9api.Processor.class).iterator();
			while (net_sf_saxon_s9api_Processor_iterator.hasNext()) {
				try {
					final net.sf.saxon.s9api.Processor net_sf_saxon_s9api_Processor_service = net_sf_saxon_s9api_Processor_iterator.next();
					// The Saxon Processor is bound last, and construction completes only if this
					// pass also binds one.
					delegate.setSaxonProcessor(net_sf_saxon_s9api_Processor_service);
					spi_log.trace("Bound net.sf.saxon.s9api.Processor service: " + net_sf_saxon_s9api_Processor_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(net_sf_saxon_s9api_Processor_service)));
					net_sf_saxon_s9api_Processor_count++;
					if (net_sf_saxon_s9api_Processor_count == 1) break;
				} catch (Throwable net_sf_saxon_s9api_Processor_e) {
					spi_log.error("Error while binding net.sf.saxon.s9api.Processor service", net_sf_saxon_s9api_Processor_e);
				}
			}
		} catch (Throwable net_sf_saxon_s9api_Processor_e) {
			spi_log.error("Error while binding net.sf.saxon.s9api.Processor services", net_sf_saxon_s9api_Processor_e);
		}
		if (net_sf_saxon_s9api_Processor_count < 1) {
			spi_log.warn("No net.sf.saxon.s9api.Processor found");
			throw new RuntimeException("No net.sf.saxon.s9api.Processor found");
		}
		spi_log.trace("Bound " + net_sf_saxon_s9api_Processor_count + " net.sf.saxon.s9api.Processor services.");
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the live map built in the constructor rather than a copy.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

	/**
	 * Delegates the decision to the wrapped builder, which has its collaborators set by the time
	 * any caller can reach this method.
	 */
	public boolean supportsContentType(java.lang.String contentType) {
		return delegate.supportsContentType(contentType);
	}

	/**
	 * Parsing is entirely the delegate's work, and SAXException and IOException from it reach the
	 * caller unchanged.
	 */
	public org.w3c.dom.Document parse(org.xml.sax.InputSource input) throws org.xml.sax.SAXException, java.io.IOException {
		return delegate.parse(input);
	}

	public java.lang.String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(java.lang.Object o) {
		return delegate.equals(o);
	}

}
