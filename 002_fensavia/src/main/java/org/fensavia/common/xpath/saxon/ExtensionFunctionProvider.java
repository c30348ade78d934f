package org.fensavia.common.xpath.saxon;

import java.util.Collection;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

/**
 * Provides a set of extension functions to an {@link XPathFunctionRegistry}.
 */
public interface ExtensionFunctionProvider {

	/**
	 * Returns the functions of this provider.
	 * @return the functions, never null
	 */
	public Collection<ExtensionFunctionDefinition> getFunctions();
}
