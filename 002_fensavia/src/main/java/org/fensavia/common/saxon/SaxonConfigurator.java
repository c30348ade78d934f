package org.fensavia.common.saxon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.URIResolver;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.trans.packages.PackageDetails;
import net.sf.saxon.trans.packages.PackageLibrary;

import org.fensavia.common.xpath.saxon.XPathFunctionRegistry;

/**
 * Applies the bound extension functions, URI resolver and XSLT packages to Saxon configurations.
 */
public class SaxonConfigurator {

	private XPathFunctionRegistry registry;

	private URIResolver uriResolver;

	private final List<PackageDetails> packages = new CopyOnWriteArrayList<>();

	/**
	 * Sets the registry whose functions are registered.
	 * @param registry the function registry
	 */
	public void setXPathFunctionRegistry(XPathFunctionRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Sets the URI resolver of the configurations.
	 * @param uriResolver the URI resolver
	 */
	public void setURIResolver(URIResolver uriResolver) {
		this.uriResolver = uriResolver;
	}

	/**
	 * Adds an XSLT package to the package library of the configurations.
	 * @param details the package
	 */
	public void addPackageDetails(PackageDetails details) {
		packages.add(details);
	}

	/**
	 * Applies all that is bound to a configuration.
	 * @param configuration the configuration
	 */
	public void configure(Configuration configuration) {
		if (registry != null) {
			for (ExtensionFunctionDefinition function : registry.getFunctions()) {
				configuration.registerExtensionFunction(function);
			}
		}
		if (uriResolver != null) {
			configuration.setURIResolver(uriResolver);
		}
		PackageLibrary library = configuration.getDefaultXsltCompilerInfo().getPackageLibrary();
		for (PackageDetails details : packages) {
			library.addPackage(details);
		}
	}
}
