/*
 * Gives typed access to the loaded settings, reading the properties again on every call with no
 * caching; each list getter parses its comma-separated setting into a new object.
 */
package com.calmelio.cmm.config;

import java.util.Properties;

public class CmmConfigInfo
{
	private Properties props;

	CmmConfigInfo(Properties props)
	{
		this.props = props;
	}

	/**
	 * True only for "true" in any letter case; a missing setting gives false.
	 */
	public boolean isRemoteConvert()
	{
		return Boolean.parseBoolean(props.getProperty("remoteConvert"));
	}

	public String getRemoteServerAddress()
	{
		return props.getProperty("remoteServerAddress");
	}

	public String getRemoteServerPort()
	{
		return props.getProperty("remoteServerPort");
	}

	/**
	 * A missing or non-numeric value throws NumberFormatException.
	 */
	public int getMaxConvertFileAmount()
	{
		return Integer.parseInt(props.getProperty("maxConvertFileAmount"));
	}

	public String getMspRootUrl()
	{
		return props.getProperty("mspRootUrl");
	}

	public String getUploadFileDirectory()
	{
		return props.getProperty("uploadFileDirectory");
	}

	/**
	 * Never null: a missing value gives Boolean.FALSE.
	 */
	public Boolean getAutoQulify()
	{
		return Boolean.valueOf(props.getProperty("autoQulify"));
	}

	/**
	 * With the setting missing, Codecs is given null and its split throws NullPointerException;
	 * the other three list getters behave the same way.
	 */
	public VideoCodecs getVideoCodecs()
	{
		return new VideoCodecs(props.getProperty("videoCodecs"));
	}

	public AudioCodecs getAudioCodecs()
	{
		return new AudioCodecs(props.getProperty("audioCodecs"));
	}

	public BitRates getBitRates()
	{
		return new BitRates(props.getProperty("bitRates"));
	}

	public FrameRates getFrameRates()
	{
		return new FrameRates(props.getProperty("frameRates"));
	}
}
