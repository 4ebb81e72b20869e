/*
 * Contract for the converters that ConverterFactory builds, local or over RMI. It covers metadata
 * reads, conversion with more or fewer explicit encoding settings, hint tracks, and the generation
 * of previews, scroll-text clips, thumbnails and menus.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.thirdparty.convert.ffmpeg.RGB;

public interface IConverter
{
	/**
	 * ConvertContent wraps this result with MediaFileMetadata.toMediaFileMetadata, while
	 * FFmpegTool returns it directly.
	 */
	MediaMetadata getMediaMetadata(String fileName);

	void doConvert(String sourceFile, String destFile, String options, String resolution, String duration, boolean hint)
			throws Exception;

	void doConvertNonImageByMP(String sourceFile, String destFile, boolean hint)
			throws Exception;

	void doConvertNonImageByMVP(String sourceFile, String destFile, boolean hint)
			throws Exception;

	void doConvertImageByMP(String sourceFile, String destFile, String resolution, String duration, boolean hint, boolean keepAspect)
			throws Exception;

	void doConvertImageByMVP(String sourceFile, String destFile, String resolution, String duration, boolean hint, boolean keepAspect)
			throws Exception;

	void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, boolean hint, boolean overwrite)
			throws Exception;

	/**
	 * ConvertThread uses this overload, passing null options and one audio channel.
	 */
	void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, String audioCodec, String videoCodec, boolean hint, boolean overwrite)
			throws Exception;

	void doConvert(String sourceFile, String destFile, String options, Float frameRate, Integer bitRate, Integer audioChannels, String resolution,
			String duration, String audioCodec, String videoCodec, boolean hint, boolean overwrite, boolean keepAspect)
			throws Exception;

	void addHintTrack(String fileName, boolean overwrite)
			throws Exception;

	void generatePreviewFlvClip(String source, String dest)
			throws Exception;

	/**
	 * The only generation method here that declares no checked exception; vcodec is an int such as
	 * ConverterService.VCODEC_MPEG4.
	 */
	void generateScrollTextClip(String bgMedia, String outputScrollTextClip, String text, String textFile, String fontPath, int fontSize, int colorR,
			int colorG, int colorB, int vcodec);

	void generateThumbnailFromClip(String source, String dest, String position, String size)
			throws Exception;

	/**
	 * The two menu overloads differ only by the title argument.
	 */
	void generateMenu(String bgMedia, String outputFile, String title, String[] items, String fontPath, int fontSize, RGB color,
			String position, String spacing, String format)
			throws Exception;

	void generateMenu(String bgMedia, String outputFile, String[] items, String fontPath, int fontSize, RGB color, String position,
			String spacing, String format)
			throws Exception;
}
