package browser;

import java.applet.Applet;

/**
 * Stand-in for the browser's part of an applet page: creates the applet, calls init and start,
 * then calls the method that the page's script calls. Arguments: the applet class and the method.
 */
public class Browser
{
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "false");
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.init();
		applet.start();
		applet.getClass().getMethod(args[1]).invoke(applet);
	}
}
