import jpos.CashDrawer;
import jpos.JposException;

/**
 * The POS application's part: opens the logical name from jpos.xml given as the argument, prints
 * each StatusUpdateEvent, opens the drawer and waits for it to be closed.
 */
public class CashDrawerExample {

	public static void main(String[] args) throws JposException {
		CashDrawer drawer = new CashDrawer();
		drawer.addStatusUpdateListener(e -> System.out.println("StatusUpdateEvent " + e.getStatus()));
		drawer.open(args[0]);
		System.out.println(drawer.getDeviceServiceDescription());
		drawer.claim(1000);
		drawer.setDeviceEnabled(true);
		drawer.openDrawer();
		System.out.println("DrawerOpened " + drawer.getDrawerOpened());
		drawer.waitForDrawerClose(1000, 500, 100, 500);
		System.out.println("Drawer closed");
		drawer.release();
		drawer.close();
	}
}
