/*
 * Keeps the trimmed comma-separated parts in their order; findCodecByValue returns the first match
 * ignoring letter case, or null.
 */
package com.calmelio.cmm.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings list of codecs, given as comma-separated values.
 */
public class Codecs
{
	private List<Codec> codec = new ArrayList<Codec>();

	Codecs(String values)
	{
		// Blank parts stay as empty names, e.g. "h263, ,mpeg4" gives three entries; a null setting
		// throws NullPointerException.
		for (String value : values.split(","))
			codec.add(new Codec(value.trim()));
	}

	public List<Codec> getCodec()
	{
		return codec;
	}

	public Codec findCodecByValue(String value)
	{
		for (Codec c : codec)
		{
			if (c.getValue().equalsIgnoreCase(value))
				return c;
		}
		return null;
	}
}
