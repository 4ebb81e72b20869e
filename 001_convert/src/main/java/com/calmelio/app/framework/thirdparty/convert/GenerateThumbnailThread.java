/*
 * Pool task that asks the converter for a thumbnail image of a clip.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.util.threadpool.IThreadHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class GenerateThumbnailThread
  implements IThreadHandler
{
  private static Logger logger = Logger.getLogger(GenerateThumbnailThread.class);
  private String dest;
  private String source;
  private IConverter converter;

  public GenerateThumbnailThread(String source, String dest, IConverter converter)
  {
    this.dest = dest;
    this.source = source;
    this.converter = converter;
  }

  public void action()
  {
    logger.info("ConvertThread begin");
    try {
      // Position 0.0001 and size 176x144 are fixed here; a failure is printed and the end time is
      // still logged.
      this.converter.generateThumbnailFromClip(this.source, this.dest, "0.0001", "176x144");
    } catch (Exception e) {
      e.printStackTrace();
    }

    Date date = new Date();
    logger.info("end time of convert file: " + date);
  }
}
