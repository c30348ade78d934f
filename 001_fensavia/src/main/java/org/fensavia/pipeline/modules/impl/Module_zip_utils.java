package org.fensavia.pipeline.modules.impl;

import org.fensavia.pipeline.modules.Module;

/**
 * The zip-utils module: its catalog maps the library that declares <code>letex:unzip</code>.
 */
public class Module_zip_utils extends Module {
}
