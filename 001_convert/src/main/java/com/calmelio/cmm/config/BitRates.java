/*
 * Bit rate list parsed by Rates from the bitRates setting.
 */
package com.calmelio.cmm.config;

public class BitRates extends Rates
{
	BitRates(String values)
	{
		super(values);
	}
}
