package org.fensavia.pipeline.modules.impl;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;

/**
 * The html-utils module: its catalog maps the library that declares <code>px:chunker</code>.
 */
public class Module_html_utils extends Module {

	@SuppressWarnings("unused")
	private ModuleRegistry moduleRegistry;

	/**
	 * Sets the registry of all modules.
	 * @param moduleRegistry the module registry
	 */
	public void setModuleRegistry(ModuleRegistry moduleRegistry) {
		this.moduleRegistry = moduleRegistry;
	}
}
