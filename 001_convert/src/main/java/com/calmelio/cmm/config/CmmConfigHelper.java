/*
 * Reads cmm-config.properties from the class path root once, when the class loads, and serves it
 * as one shared CmmConfigInfo. A missing or unreadable file is logged, not thrown, and the info
 * keeps whatever was loaded, possibly nothing, so the plain lookups then return null.
 */
package com.calmelio.cmm.config;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CmmConfigHelper
{
	private static Logger logger = Logger.getLogger(CmmConfigHelper.class);
	private static final String CONFIG_FILE = "/cmm-config.properties";
	private static CmmConfigHelper instance = new CmmConfigHelper();
	private CmmConfigInfo info;

	private CmmConfigHelper()
	{
		Properties props = new Properties();
		try (InputStream in = CmmConfigHelper.class.getResourceAsStream(CONFIG_FILE))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			logger.error("can not read " + CONFIG_FILE, e);
		}
		info = new CmmConfigInfo(props);
	}

	public static CmmConfigHelper getInstance()
	{
		return instance;
	}

	public CmmConfigInfo getCmmConfigInfo()
	{
		return info;
	}
}
