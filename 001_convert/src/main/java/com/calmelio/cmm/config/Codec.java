/*
 * One codec name of a settings list, stored already trimmed by Codecs.
 */
package com.calmelio.cmm.config;

public class Codec
{
	private String value;

	Codec(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
