/*
 * Keeps the trimmed comma-separated parts in their order; findRateByValue returns the first match
 * ignoring letter case, or null.
 */
package com.calmelio.cmm.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings list of rates, given as comma-separated values.
 */
public class Rates
{
	private List<Rate> rate = new ArrayList<Rate>();

	Rates(String values)
	{
		// Matching is on text, so "15" and "15.0" count as different rates; blank parts stay as
		// empty entries.
		for (String value : values.split(","))
			rate.add(new Rate(value.trim()));
	}

	public List<Rate> getRate()
	{
		return rate;
	}

	public Rate findRateByValue(String value)
	{
		for (Rate r : rate)
		{
			if (r.getValue().equalsIgnoreCase(value))
				return r;
		}
		return null;
	}
}
