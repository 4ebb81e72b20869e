/*
 * Mutable description of one content item: its file under the upload folder, the frame rate, bit
 * rate, resolution and codecs a conversion aims for, and the status and comments a conversion
 * writes back.
 */
package com.calmelio.cmm.object;

public class Content
{
	private long contentId;
	private int typeId;
	/**
	 * Path under the upload folder beginning with a slash, e.g. /video/clip.mp4; the converted
	 * file takes the base name plus the content id, as /video/clip11.3gp under the msp root.
	 */
	private String location;
	private boolean reencode;
	/**
	 * A float so that rates such as 7.5 can be asked for.
	 */
	private float frameRate;
	private int bitRate;
	private String resolution;
	private String duration;
	private String audioCodec;
	private String videoCodec;
	/**
	 * Set to -98 on this same object when a conversion fails, matching the status then stored in
	 * ContentService.
	 */
	private int statusId;
	/**
	 * After a failure "Convert fail!," and a line break are put before any earlier text, so
	 * "first" becomes "Convert fail!,\nfirst".
	 */
	private String comments;

	public long getContentId()
	{
		return contentId;
	}

	public void setContentId(long contentId)
	{
		this.contentId = contentId;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public void setTypeId(int typeId)
	{
		this.typeId = typeId;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public boolean isReencode()
	{
		return reencode;
	}

	public void setReencode(boolean reencode)
	{
		this.reencode = reencode;
	}

	public float getFrameRate()
	{
		return frameRate;
	}

	public void setFrameRate(float frameRate)
	{
		this.frameRate = frameRate;
	}

	public int getBitRate()
	{
		return bitRate;
	}

	public void setBitRate(int bitRate)
	{
		this.bitRate = bitRate;
	}

	public String getResolution()
	{
		return resolution;
	}

	public void setResolution(String resolution)
	{
		this.resolution = resolution;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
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

	public int getStatusId()
	{
		return statusId;
	}

	public void setStatusId(int statusId)
	{
		this.statusId = statusId;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}
}
