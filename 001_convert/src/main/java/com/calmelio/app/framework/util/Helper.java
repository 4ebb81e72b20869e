/*
 * Reports a Windows host when the lower-cased os.name system property contains "windows" anywhere
 * in it.
 */
package com.calmelio.app.framework.util;

public class Helper
{
	public static boolean isWindowsOS()
	{
		return System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
	}
}
