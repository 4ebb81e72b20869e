/*
 * Holds a media file's audio codec, video codec, bit rate and frame rate as text, copied from a
 * MediaMetadata by the static factory or set one by one.
 */
package com.calmelio.cmm.config;

import com.calmelio.app.framework.thirdparty.convert.MediaMetadata;

public class MediaFileMetadata
{
	private String audioCodec;
	private String videoCodec;
	/**
	 * Kept as text, e.g. "52"; the tests compare it as a string and parse it with Integer.parseInt
	 * when they need a number.
	 */
	private String bitRate;
	private String frameRate;

	public static MediaFileMetadata toMediaFileMetadata(MediaMetadata mmd)
	{
		MediaFileMetadata mfmd = new MediaFileMetadata();
		// A null source gives an object whose four fields are null, never a null result.
		if (mmd != null)
		{
			mfmd.setAudioCodec(mmd.getAudioCodec());
			mfmd.setVideoCodec(mmd.getVideoCodec());
			mfmd.setBitRate(mmd.getBitRate());
			mfmd.setFrameRate(mmd.getFrameRate());
		}
		return mfmd;
	}

	public String getAudioCodec()
	{
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec)
	{
		this.audioCodec = audioCodec;
	}

	public String getVideoCodec()
	{
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec)
	{
		this.videoCodec = videoCodec;
	}

	public String getBitRate()
	{
		return bitRate;
	}

	public void setBitRate(String bitRate)
	{
		this.bitRate = bitRate;
	}

	public String getFrameRate()
	{
		return frameRate;
	}

	public void setFrameRate(String frameRate)
	{
		this.frameRate = frameRate;
	}
}
