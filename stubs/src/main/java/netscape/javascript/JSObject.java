package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript object of an applet's window: its alert prints the text on
 * standard output. Code using it is compiled and run with --limit-modules java.se, so that this
 * class is used instead of the JDK's jdk.jsobject.
 */
public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String methodName, Object[] args)
	{
		if ("alert".equals(methodName))
			System.out.println(args[0]);
		return null;
	}
}
