/*
 * Declares an OSGi component that offers ConfigurationFileProvider with its path property set to
 * /config-calabash.xml, and on activation forwards the component properties together with this
 * class to the inherited two-argument activate.
 */
package org.fensavia.common.xproc.calabash.impl;

import java.util.Map;

import org.fensavia.common.xproc.calabash.BundledConfigurationFileProvider;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "calabash-config-zip-utils",
    service = { ConfigurationFileProvider.class },
    property = {
        "path:String=/config-calabash.xml"
    }
)
public class ConfigurationFileProvider_zip_utils extends BundledConfigurationFileProvider {
	
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, ConfigurationFileProvider_zip_utils.class);
	}
	
}
