/*
 * Hands out one cached local and one cached remote converter, each built lazily under a lock on
 * the class; the volatile fields make a finished instance visible to other threads.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.thirdparty.convert.rmi.RMIConverter;
import com.calmelio.app.framework.thirdparty.convert.spi.LocalConverter;

import org.apache.log4j.Logger;

public class ConverterFactory
{
	private static Logger logger = Logger.getLogger(ConverterFactory.class);
	private static volatile IConverter localConverter;
	private static volatile IConverter remoteConverter;

	public static IConverter createLocalConverter()
	{
		if (localConverter == null)
		{
			synchronized (ConverterFactory.class)
			{
				if (localConverter == null) {
					localConverter = new LocalConverter();
				}
			}
		}

		return localConverter;
	}

	/**
	 * Only the first successful call's address and port are used. A failed construction is logged
	 * and returns null, so the next call tries again.
	 */
	public static IConverter createRemoteConverter(String remoteAddress, String remotePort)
	{
		if (remoteConverter == null)
		{
			synchronized (ConverterFactory.class)
			{
				try
				{
					if (remoteConverter == null) {
						remoteConverter = new RMIConverter(remoteAddress, remotePort);
					}
				}
				catch (Exception ex) {
					logger.error(ex);
					remoteConverter = null;
				}
			}
		}
		return remoteConverter;
	}
}
