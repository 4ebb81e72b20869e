package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;

public abstract interface IConverter
{
	public abstract MediaMetadata getMediaMetadata(String fileName);

	public abstract void doConvert(String sourceFile, String destFile, String options, String resolution, String duration, boolean hint)
			throws Exception;

	public abstract void doConvertNonImageByMP(String sourceFile, String destFile, boolean hint)
			throws Exception;

	public abstract void doConvertNonImageByMVP(String sourceFile, String destFile, boolean hint)
			throws Exception;

	public abstract void doConvertImageByMP(String sourceFile, String destFile, String resolution, String duration, boolean hint, boolean keepAspect)
			throws Exception;

	public abstract void doConvertImageByMVP(String sourceFile, String destFile, String resolution, String duration, boolean hint, boolean keepAspect)
			throws Exception;

	public abstract void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, boolean hint, boolean overwrite)
			throws Exception;

	public abstract void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, String audioCodec, String videoCodec, boolean hint, boolean overwrite)
			throws Exception;

	public abstract void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, String audioCodec, String videoCodec, boolean hint, boolean overwrite, boolean keepAspect)
			throws Exception;

	public abstract void addHintTrack(String fileName, boolean overwrite)
			throws Exception;

	public abstract void generatePreviewFlvClip(String source, String dest)
			throws Exception;

	public abstract void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile, String fontPath, int fontSize, int colorR,
			int colorG, int colorB, int speed);

	public abstract void generateThumbnailFromClip(String source, String dest, String position, String size)
			throws Exception;

	public abstract void generateMenu(String bgMedia, String outputFile, String title, String[] items, String fontPath, int fontSize, RGB color,
			String position, String spacing, String format)
			throws Exception;

	public abstract void generateMenu(String bgMedia, String outputFile, String[] items, String fontPath, int fontSize, RGB color, String position,
			String spacing, String format)
			throws Exception;
}
