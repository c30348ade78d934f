package org.fensavia.common.xpath.saxon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

/**
 * Holds the XPath extension functions that every configured Saxon configuration gets.
 */
public class XPathFunctionRegistry {

	private final List<ExtensionFunctionDefinition> functions = new CopyOnWriteArrayList<>();

	/**
	 * Adds a function.
	 * @param function the function
	 */
	public void addFunction(ExtensionFunctionDefinition function) {
		functions.add(function);
	}

	/**
	 * Adds every function of a provider.
	 * @param provider the provider
	 */
	public void addFunctionProvider(ExtensionFunctionProvider provider) {
		functions.addAll(provider.getFunctions());
	}

	/**
	 * Returns the functions added so far.
	 * @return the functions
	 */
	public List<ExtensionFunctionDefinition> getFunctions() {
		return functions;
	}
}
