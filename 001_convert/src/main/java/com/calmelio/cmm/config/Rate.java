/*
 * One rate of a settings list, kept as text already trimmed by Rates.
 */
package com.calmelio.cmm.config;

public class Rate
{
	private String value;

	Rate(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
