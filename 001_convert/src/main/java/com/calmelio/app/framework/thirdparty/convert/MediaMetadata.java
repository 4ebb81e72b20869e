/*
 * Serializable holder for a media file's properties, mostly as strings. Each of duration, video
 * codec, audio codec, resolution, bit rate and frame rate has a plain field and an org-prefixed
 * field, and there is an int size. The fields have package access, so classes in this package can
 * reach them without the accessors.
 */
package com.calmelio.app.framework.thirdparty.convert;

import java.io.Serializable;

public class MediaMetadata
	implements Serializable
{
	/**
	 * The fixed id ties the serialized form to this value; changing fields without care can stop
	 * previously written instances from being read.
	 */
	private static final long serialVersionUID = -1733761473109295571L;
	String duration;
	String orgDuration;
	String videoCodec;
	String orgVideoCodec;
	String audioCodec;
	String orgAudioCodec;
	String resolution;
	String orgResolution;
	String bitRate;
	String orgBitRate;
	String frameRate;
	String orgFrameRate;
	/**
	 * Stays 0 when never set.
	 */
	int size;

	public String getAudioCodec()
	{
		return this.audioCodec;
	}

	public void setAudioCodec(String audioCodec)
	{
		this.audioCodec = audioCodec;
	}

	public String getBitRate()
	{
		return this.bitRate;
	}

	public void setBitRate(String bitRate)
	{
		this.bitRate = bitRate;
	}

	public String getDuration()
	{
		return this.duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getFrameRate()
	{
		return this.frameRate;
	}

	public void setFrameRate(String frameRate)
	{
		this.frameRate = frameRate;
	}

	public String getResolution()
	{
		return this.resolution;
	}

	public void setResolution(String resolution)
	{
		this.resolution = resolution;
	}

	public int getSize()
	{
		return this.size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public String getVideoCodec()
	{
		return this.videoCodec;
	}

	public void setVideoCodec(String videoCodec)
	{
		this.videoCodec = videoCodec;
	}

	/**
	 * Prints only the plain fields and size, each followed by a newline; a fresh instance shows
	 * duration:null and the other strings as null, with size:0.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(256);
		sb.append("MediaMetadata[").append("duration:").append(getDuration()).append("\n").append(
				"videoCodec:").append(getVideoCodec()).append("\n").append("audioCodec:").append(
				getAudioCodec()).append("\n").append("resolution:").append(getResolution()).append(
				"\n").append("bitRate:").append(getBitRate()).append("\n").append("frameRate:")
				.append(getFrameRate()).append("\n").append("size:").append(getSize()).append("\n");

		return sb.toString();
	}

	/**
	 * The org-prefixed accessors are plain getters and setters, and toString leaves these fields
	 * out.
	 */
	public String getOrgAudioCodec()
	{
		return this.orgAudioCodec;
	}

	public void setOrgAudioCodec(String orgAudioCodec)
	{
		this.orgAudioCodec = orgAudioCodec;
	}

	public String getOrgBitRate()
	{
		return this.orgBitRate;
	}

	public void setOrgBitRate(String orgBitRate)
	{
		this.orgBitRate = orgBitRate;
	}

	public String getOrgDuration()
	{
		return this.orgDuration;
	}

	public void setOrgDuration(String orgDuration)
	{
		this.orgDuration = orgDuration;
	}

	public String getOrgFrameRate()
	{
		return this.orgFrameRate;
	}

	public void setOrgFrameRate(String orgFrameRate)
	{
		this.orgFrameRate = orgFrameRate;
	}

	public String getOrgResolution()
	{
		return this.orgResolution;
	}

	public void setOrgResolution(String orgResolution)
	{
		this.orgResolution = orgResolution;
	}

	public String getOrgVideoCodec()
	{
		return this.orgVideoCodec;
	}

	public void setOrgVideoCodec(String orgVideoCodec)
	{
		this.orgVideoCodec = orgVideoCodec;
	}
}
