package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.thirdparty.convert.rmi.RMIConverter;
import com.calmelio.app.framework.thirdparty.convert.spi.LocalConverter;

public class ConverterFactory
{
	private static IConverter localConverter;
	private static IConverter remoteConverter;

	public static IConverter createLocalConverter()
	{
		if (localConverter == null)
		{
			synchronized (new String("local"))
			{
				if (localConverter == null) {
					localConverter = new LocalConverter();
				}
			}
		}

		return localConverter;
	}

	public static IConverter createRemoteConverter(String remoteAddress, String remotePort)
	{
		if (remoteConverter == null)
		{
			synchronized (new String("remote"))
			{
				try
				{
					if (remoteConverter == null) {
						remoteConverter = new RMIConverter(remoteAddress, remotePort);
					}
				}
				catch (Exception ex) {
					remoteConverter = null;
				}
			}
		}
		return remoteConverter;
	}
}
