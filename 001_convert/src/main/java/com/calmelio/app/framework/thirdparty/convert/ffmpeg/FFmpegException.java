/*
 * Checked exception thrown by FFmpeg methods, carrying either a message about bad arguments or the
 * wrapped underlying cause.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

public class FFmpegException extends Exception
{
    private static final long serialVersionUID = -7196835990253786283L;

    public FFmpegException(){}

    public FFmpegException(String msg)
    {
        super(msg);
    }

    public FFmpegException(Throwable e)
    {
        super(e);
    }

    public FFmpegException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
