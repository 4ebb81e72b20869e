/*
 * Audio codec list parsed by Codecs from the audioCodecs setting.
 */
package com.calmelio.cmm.config;

public class AudioCodecs extends Codecs
{
	AudioCodecs(String values)
	{
		super(values);
	}
}
