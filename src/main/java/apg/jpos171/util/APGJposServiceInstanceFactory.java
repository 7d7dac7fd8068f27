/*
 * Creates a device service from a JposEntry whose 'serviceClass' property names the class to load.
 * The class is built through its public no-argument constructor and is then given the entry. Any
 * failure in that step, including a class that is not a DeviceService, is reported as
 * JPOS_E_NOSERVICE.
 */
package apg.jpos171.util;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class APGJposServiceInstanceFactory implements
		JposServiceInstanceFactory {

	public JposServiceInstance createInstance(String logicalName,
			JposEntry entry) throws JposException {

		JposServiceInstance si = null;
		if (!entry.hasPropertyWithName("serviceClass")) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"The JposEntry does not contain the 'serviceClass' property");
		}

		try {
			final Class[] empty_types = {};
			final Object[] empty_args = {};
			Class cls = Class
					.forName((String) entry.getPropertyValue("serviceClass"));
			si = (JposServiceInstance) cls.getConstructor(empty_types)
					.newInstance(empty_args);
			((DeviceService) si).setJposEntry(entry);
		} catch (Exception ex) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"Could not create the service instance!", ex);
		}
		return si;
	}
}
