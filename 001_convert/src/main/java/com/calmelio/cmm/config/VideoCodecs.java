/*
 * Video codec list parsed by Codecs from the videoCodecs setting.
 */
package com.calmelio.cmm.config;

public class VideoCodecs extends Codecs
{
	VideoCodecs(String values)
	{
		super(values);
	}
}
