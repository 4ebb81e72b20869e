/*
 * Pool task that holds every argument for one scroll-text clip. It passes them to the converter
 * with the VCODEC_MPEG4 constant fixed as the video codec.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.thirdparty.convert.spi.ConverterService;
import com.calmelio.app.framework.util.threadpool.IThreadHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class GenerScrollTextThread
  implements IThreadHandler
{
  private static Logger logger = Logger.getLogger(GenerScrollTextThread.class);
  private String bgMedia;
  private String outputScrollTextClip;
  private String text;
  private String textFile;
  private String fontPath;
  private int fontSize;
  private int colorR;
  private int colorG;
  private int colorB;
  private IConverter converter;

  /**
   * The text color arrives as three separate int components, red, green and blue, and is handed on
   * in that order.
   */
  public GenerScrollTextThread(String bgMedia, String outputScrollTextClip, String text, String textFile, String fontPath, int fontSize, int colorR, int colorG, int colorB, IConverter converter)
  {
    this.bgMedia = bgMedia;
    this.outputScrollTextClip = outputScrollTextClip;
    this.text = text;
    this.textFile = textFile;
    this.fontPath = fontPath;
    this.fontSize = fontSize;
    this.colorB = colorB;
    this.colorG = colorG;
    this.colorR = colorR;
    this.converter = converter;
  }

  public void action()
  {
    logger.info("ConvertThread begin");

    // The interface method declares no checked exception, so there is no try block; a runtime
    // exception leaves action before the end time is logged.
    this.converter.generateScrollTextClip(this.bgMedia, this.outputScrollTextClip, this.text, this.textFile, this.fontPath, this.fontSize, this.colorR, this.colorG, this.colorB, ConverterService.VCODEC_MPEG4);

    Date date = new Date();
    logger.info("end time of convert file: " + date);
  }
}
