/*
 * Frame rate list parsed by Rates from the frameRates setting.
 */
package com.calmelio.cmm.config;

public class FrameRates extends Rates
{
	FrameRates(String values)
	{
		super(values);
	}
}
