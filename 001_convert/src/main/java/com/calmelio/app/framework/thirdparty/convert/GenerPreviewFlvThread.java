/*
 * Pool task that asks the converter for a preview clip from source to dest.
 */
package com.calmelio.app.framework.thirdparty.convert;

import com.calmelio.app.framework.util.threadpool.IThreadHandler;

import java.util.Date;

import org.apache.log4j.Logger;

public class GenerPreviewFlvThread
  implements IThreadHandler
{
  private static Logger logger = Logger.getLogger(GenerPreviewFlvThread.class);
  private String dest;
  private String source;
  private IConverter converter;

  public GenerPreviewFlvThread(String source, String dest, IConverter converter)
  {
    this.dest = dest;
    this.source = source;
    this.converter = converter;
  }

  public void action()
  {
    logger.info("ConvertThread begin");
    try {
      // A failure is only printed to standard error; the end time is logged either way.
      this.converter.generatePreviewFlvClip(this.source, this.dest);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Date date = new Date();
    logger.info("end time of convert file: " + date);
  }
}
