/*
 * Builds a CashDrawer for a logical name; createCashDrawers() returns null instead of passing on
 * any exception from construction.
 */
package apg.jpos171.util;

public class APGCashDrawerFactory {
	public APGCashDrawer createCashDrawer(String logicalName) {
		return new CashDrawer(logicalName);
	}

	public APGCashDrawer createCashDrawers(String logicalName) {
		APGCashDrawer cashDrawer = null;
		try
		{
			cashDrawer = createCashDrawer(logicalName);
		}
		catch(Exception e)
		{
			cashDrawer = null;
		}
		return cashDrawer;
	}


}
