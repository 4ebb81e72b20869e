/*
 * Builds argument lists for three external executables and runs each list through ShellExecutor to
 * produce menu clips, scrolling-text clips, FLV previews and still thumbnails. Each public
 * generate method validates or defaults its inputs, assembles a List of arguments, copies it into
 * a String array and executes it. Any failure is rethrown as FFmpegException.
 * generateScrollTextClip is the only method that touches instance state: it calls checkFont, which
 * writes the font and fontSize fields, and then reads those fields back while building the
 * command. It may also create a temporary text file, which it deletes before returning.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.calmelio.app.framework.util.ShellExecutor;

public class FFmpeg
{
    private static Logger logger = Logger.getLogger(FFmpeg.class);

    /**
     * Executable paths. FFMPEG serves the preview and thumbnail methods, RVFFMPEG the first
     * generateMenu and generateScrollTextClip, and FFMPEGTOOL the second generateMenu.
     */
    private final String     FFMPEG          = "/usr/local/bin/ffmpeg";
    private final String     RVFFMPEG        = "/usr/local/bin/rvffmpeg";
    private final String     FFMPEGTOOL      = "/usr/local/bin/ffmpegtool";
    /**
     * Fallback font that checkFont substitutes when the requested font is null, empty or not an
     * existing file.
     */
    public final static String     FONT_PATH       = "/usr/local/font/chrysuni.ttf";
    public final static int        FONT_SIZE       = 10;
    /**
     * Left non-final because the constructor replaces it with a second location when this file
     * does not exist.
     */
    private String           VHOOK_LIB       = "/usr/lib/imlib2.so";

    /**
     * Integer codes accepted by the vcodec parameter of generateScrollTextClip, which maps them to
     * encoder names there.
     */
    public final static int    VCODEC_MPEG4            = 1;
    public final static int    VCODEC_H263             = 2;
    public final static int    VCODEC_H264             = 3;

    /**
     * The only audio code; generateScrollTextClip produces libfaac for this and for any other
     * value.
     */
    public final static int    ACODEC_AAC              = 10;

    //scroll speed
    public final static int    SCROLL_FAST             = 3;
    public final static int    SCROLL_NORMAL           = 2;
    public final static int    SCROLL_SLOW             = 1;
    public final static int    SCROLL_NONE             = 0;

    public final static String QCIF                    = "176x144";
    public final static String CIF                     = "352x288";

    public final static  int      HORIZONTAL_ALIGN_LEFT   = 1;
    public final static  int      HORIZONTAL_ALIGN_RIGHT  = 2;
    public final static  int      HORIZONTAL_ALIGN_CENTER = 3;

    public final static  int      VERTICAL_ALIGN_TOP      = 1;
    public final static  int      VERTICAL_ALIGN_BOTTOM   = 2;
    public final static  int      VERTICAL_ALIGN_MIDDLE   = 3;

    /**
     * The first generateMenu adds -fadein only when its fademode string equals "1", the same digit
     * as FADE_ALL; the second overload passes fademode through unchanged.
     */
    public final static  int      FADE_NONE               = 0;
    public final static  int      FADE_ALL                = 1;
    public final static  int      FADE_ONE_AFTER_ONE      = 2;
   
    
    /**
     * Overwritten by checkFont on every generateScrollTextClip call, so it holds the last
     * normalized font rather than only what setFont stored.
     */
    private String font = FONT_PATH;
    private String backgroudMedia;
    private String vcodec = "mpeg4";
    private String acodec = "libfaac";
    private int fontSize = FONT_SIZE;
    private RGB rgb;
    
    /**
     * These defaults are never read by the command builders, which pass fixed -b 30000 and -r 30
     * instead.
     */
    private String frameRate = "29";
    private String bitRate   = "15";
    private String resolution = QCIF;
 
    public FFmpeg() {
        File file =  new File(VHOOK_LIB);
        if(!file.exists()){
            VHOOK_LIB = "/usr/local/lib/vhook/imlib2.so"; 
        }
    }
    
    /**
     * Builds an RVFFMPEG command with a fixed aac/h263 encoding, bitrate 30000 and 30 fps, and
     * passes the font, size, alignment and colour through unvalidated. A null rgb becomes white.
     * The menu items go after the output path. menuList must be non-null, or the loop below throws
     * NullPointerException.
     */
    public void generateMenu(    String bgMedia, 
                                            String outputClip, 
                                            String[] menuList, 
                                            String font, 
                                            int fontSize, 
                                            RGB rgb,
                                            String fademode,
                                            String halign,
                                            String valign) throws FFmpegException{
              
        if(rgb == null){
            rgb = new RGB(255,255,255);
        }
        
        List<String> ms = new ArrayList<String>();
        ms.add(RVFFMPEG);
      
        ms.add("-i");
        ms.add(bgMedia);
        
        ms.add("-acodec");
        ms.add("libfaac");
        ms.add("-vcodec");
        ms.add("h263");
        
     
        ms.add("-b");
        ms.add("30000");
        ms.add("-r");
        ms.add("30");
        
        ms.add("-halign");
        ms.add(halign);

        ms.add("-valign");
        ms.add(valign);
        
        // Any fademode other than exactly "1", including null, produces no fade flag.
        if("1".equals(fademode)){
            ms.add("-fadein");
        }
        
        ms.add("-font");
        ms.add(font);

        ms.add("-fontSize");
        ms.add(Integer.toString(fontSize));
        
        ms.add("-textoverlay");
        ms.add("-R");
        ms.add(Integer.toString(rgb.getR()));
        ms.add("-G");
        ms.add(Integer.toString(rgb.getG()));
        ms.add("-B");
        ms.add(Integer.toString(rgb.getB()));
      
        
        
        ms.add("-y");
        ms.add(outputClip);
        
        for(String s: menuList) {
            ms.add("-menuitem");
            // Substitutes characters in each item, so "Top 10!" is passed as "Top#10*".
            s = s.replace(" ", "#");
            s = s.replace("!", "*");
            ms.add(s);
        }
        
        
     
        
        // Copies the list into the array form ShellExecutor takes and, in the same loop, builds a
        // two-space-separated copy of the command for the debug log.
        String[] cmds = new String[ms.size()];
        int j = 0;
        
     
        
        StringBuffer sb = new StringBuffer();
        
        for( Iterator<String> i = ms.iterator(); i.hasNext(); ){
            String c = i.next();
            cmds[j++] = c;
            
            sb.append(c);
            sb.append("  ");
        }
        
        logger.debug(sb.toString());
        
        try {
            // Whatever ShellExecutor throws is printed and wrapped in FFmpegException, so callers
            // see one checked exception type.
            ShellExecutor.exec(cmds, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new FFmpegException(e);
        }      
    } 
    
    
    /**
     * Variant that drives FFMPEGTOOL with named options (-bg, -output) and passes fademode and the
     * menu items unchanged. Unlike the first overload, it does no character substitution.
     */
    public void generateMenu(    String bgMedia, 
                                String outputClip, 
                                String title, 
                                String[] menuList, 
                                String font, 
                                int fontSize, 
                                RGB rgb,
                                String fademode,
                                String halign,
                                String valign) throws FFmpegException{
                          
        if(rgb == null){
            rgb = new RGB(255,255,255);
        }
        
        List<String> ms = new ArrayList<String>();
        ms.add(FFMPEGTOOL);
        
        ms.add("-bg");
        ms.add(bgMedia);
        ms.add("-halign");
        ms.add(halign);
        ms.add("-valign");
        ms.add(valign);

        ms.add("-fademode");
        ms.add(fademode);
        
        ms.add("-font");
        ms.add(font);

        ms.add("-fontSize");
        ms.add(Integer.toString(fontSize));
        
        ms.add("-output");
        ms.add(outputClip);
        
        // A null or whitespace-only title, such as "  ", leaves out the -title option entirely.
        if(!(title == null || "".equals(title.trim()))){
            ms.add("-title");
            ms.add(title);
        }
       
        
        ms.add("-R");
        ms.add(Integer.toString(rgb.getR()));
        ms.add("-G");
        ms.add(Integer.toString(rgb.getG()));
        ms.add("-B");
        ms.add(Integer.toString(rgb.getB()));
        
        
        for(String s: menuList) {
            ms.add("-menuitem");
            ms.add(s);
        }
        
        String[] cmds = new String[ms.size()];
        int j = 0;
        
     
        
        StringBuffer sb = new StringBuffer();
        
        for( Iterator<String> i = ms.iterator(); i.hasNext(); ){
            String c = i.next();
            cmds[j++] = c;
            
            sb.append(c);
            sb.append("  ");
        }
        
        logger.debug(sb.toString());
        
        try {
            ShellExecutor.exec(cmds, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new FFmpegException(e);
        }      
    } 
    
    /**
     * Normalizes the font into the instance fields. The path falls back to FONT_PATH unless it
     * names an existing file. A size outside 5..20 resets to FONT_SIZE, so 4 becomes 10 while 5
     * and 20 are kept.
     */
    private void checkFont(String font, int fontSize){
        if(font != null && !"".equals(font)){
            
            File ttf = new File(font);
            if(!ttf.exists()){
                this.font = FONT_PATH;
            }else {
                this.font = font;
            }
            
        }else {
            this.font = FONT_PATH;
        }
        
        this.fontSize = fontSize;
        if( fontSize < 5 || fontSize  > 20){
            this.fontSize = FONT_SIZE;
        }
    }
    
    /**
     * 用来生成滚动字幕片段.
     * @param   bgMedia                是用来做字幕背景的视频文件.
     *           outputScrollTextClip   生成的输出文件名
     *             text                   text 和 textFile 给一个就行了, textFile 优先
     *           textFile               包含需要显示的内容的文件
     *        font                    字体文件,如果为空或不存在则使用FONT_PATH 的字体.
     *        fontSize                字体大小
     *        rgb                  颜色对象.
     *        vcodec                 VCODEC_MPEG4, VCODEC_H263 或 VCODEC_H264, 其他值使用 h.263
     *        acodec                 ACODEC_AAC, 其他值也使用 aac
     *          scrollSpeed            未使用.
     */
    public void generateScrollTextClip(String bgMedia, 
                                       String outputScrollTextClip, 
                                       String text, 
                                       String textFile,
                                       String font,
                                       int fontSize,
                                       RGB rgb,
                                       int vcodec, 
                                       int acodec,
                                       int scrollSpeed ) throws FFmpegException{

        if(rgb == null){
            rgb = new RGB(255,255,255);
        }
        String tmp = null;
        if(textFile != null && !"".equals(textFile)){
            // The stream is opened only to test for content and is closed by try-with-resources.
            // An empty file returns without producing any output clip.
            try (BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(new File(textFile)))) {
                if(bfis.available() <= 0 ){
                    return;
                }
            } catch (FileNotFoundException e) {
                throw new FFmpegException(e);
            }catch (IOException e) {
                throw new FFmpegException(e);
            }
            
        }else {
            // With no usable text file, blank text also returns early without running anything.
            if(text == null || "".equals(text.trim())){
                return ;
            }
            
            // text 写入临时文件, 交给 -scroll 使用
            if(text!= null){
            	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();
				String curTime = format.format(now);
            	BufferedOutputStream bfos = null;
				try {
					// The timestamp prefix is at least the three characters createTempFile
					// requires, and createTempFile adds a unique part, so two calls in the same
					// second still get distinct files. getBytes writes the text in the platform
					// default charset.
					tmp = File.createTempFile(curTime, ".txt", new File("/tmp")).getPath();
					bfos = new BufferedOutputStream(new FileOutputStream(new File(tmp)));
					bfos.write(text.getBytes());
				} catch (FileNotFoundException e1) {
					throw new FFmpegException(e1);
				} catch (IOException e1) {
					throw new FFmpegException(e1);
				} finally {
					if(bfos!=null) {
						try {
							bfos.close();
						} catch (IOException e) {
							throw new FFmpegException(e);
						}
					}
				}
				// From here on, -scroll reads the temporary file. tmp stays non-null so the
				// finally block knows to delete it.
				textFile = tmp;
            }
        }
         
        // Must run before the command is built, because the -font and -fontSize arguments read the
        // fields it sets rather than the parameters.
        checkFont(font, fontSize);
    
        try {
            
            //vcodec:
            //     1 - mpeg4
            //   2 - h.263
            //   3 - h.264
            //
            //acodec:
            //     10 - aac
            String videoCodec = "h263";
            // Codes 1, 2 and 3 select mpeg4, h263 and libx264; any other value keeps the h263
            // default.
            switch(vcodec){
                case VCODEC_MPEG4:
                    videoCodec = "mpeg4";
                    break;
                case VCODEC_H263:
                    videoCodec = "h263";
                    break;
                case VCODEC_H264:
                    videoCodec = "libx264";
            }

            
            String audioCodec = "libfaac";
            switch(acodec){
	            case ACODEC_AAC:
	                audioCodec = "libfaac";    
            }
            
            List<String> ms = new ArrayList<String>();
            ms.add(RVFFMPEG);
          
          
            ms.add("-i");
            ms.add(bgMedia);
            
            
            ms.add("-vcodec");
            ms.add(videoCodec);
        
            ms.add("-acodec");
            ms.add(audioCodec);
            
            
            ms.add("-font");
            ms.add(this.font);
      
            ms.add("-fontSize");
            ms.add(Integer.toString(this.fontSize));
            ms.add("-scroll");
            ms.add(textFile);
            
           
            ms.add("-R");
            ms.add(Integer.toString(rgb.getR()));
            ms.add("-G");
            ms.add(Integer.toString(rgb.getG()));
            ms.add("-B");
            ms.add(Integer.toString(rgb.getB()));
            
            // Bitrate and frame rate are fixed here rather than taken from the bitRate and
            // frameRate fields.
            ms.add("-b");
            ms.add("30000");
            ms.add("-r");
            ms.add("30");
            
            ms.add("-y");
            ms.add(outputScrollTextClip);
            
            String[] cmds = new String[ms.size()];
            int j = 0;
            
   
            
            StringBuffer sb = new StringBuffer();
            
            for( Iterator<String> i = ms.iterator(); i.hasNext(); ){
                String c = i.next();
                cmds[j++] = c;
                
                sb.append(c);
                // This log line joins arguments with a single space, unlike the two spaces used in
                // generateMenu.
                sb.append(" ");
                
            }
            
            logger.debug(sb.toString());
            
            try {
                ShellExecutor.exec(cmds, true);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so the outer catch does the logging and the single FFmpegException
                // wrapping.
                throw e;
            }
                
        }catch(Exception e){
            e.printStackTrace();
            logger.error(e);
            throw new FFmpegException(e);
        }finally{
            // Deletes only the temporary file created from text. A caller-supplied textFile is
            // never removed.
            if(tmp != null){
                new File(tmp).delete();
            }
        }

        // Reached only when the command completed without throwing.
        logger.debug("finished convert ....");
    }

    
        /**
         * 把媒体文件转换为flv
         * 如果出错,抛出异常,这里不作处理
         * @param source
         * @param dest
         */
        public void generatePreviewFlvClip(String source, String dest, String ar) throws FFmpegException{
            
            // Rejects a null or empty source, a source path that does not exist, and a null or
            // empty dest before starting any process.
            if(source == null || "".equals(source)){
                throw new FFmpegException("Source video should not be empty!");
            }
            
            File file = new File(source) ;
            if(!file.exists()){
                throw new FFmpegException("Can not open file:" + source);
            }
            
            if(dest == null || "".equals(dest)){
                throw new FFmpegException("Destination should not be empty!");
            }

            
            // The audio sample rate defaults to 44100 when empty or not an integer, so "abc"
            // becomes 44100 while "22050" is kept.
            if(ar == null || "".equals(ar)) {
                ar = "44100";
            }
            
            try {
                Integer.parseInt(ar);
            }
            catch(NumberFormatException e) {
                ar = "44100";
            }
            
            
            //ffmpeg -i input -ar 44100 -y output.flv
            String[] shellCmd = { FFMPEG, "-i", source, "-ar", ar, "-y", dest };
            try {
                 // Runs with the flag false, unlike the menu and scroll commands, and wraps any
                 // failure.
                 ShellExecutor.exec(shellCmd, false);
            } catch (Exception e) {
                throw new FFmpegException(e);
            }
        }
       
        /**
         *  从视频中抽一帧出来.
         * @param sourceVideo
         * @param destPic
         */
        public void generateThumbnailFromClip(String sourceVideo,String destPic, String duration, String size) throws FFmpegException{
            
            // Validates like generatePreviewFlvClip, then grabs an image2 frame from a fixed seek
            // point of one second.
            if(sourceVideo == null || "".equals(sourceVideo)){
                throw new FFmpegException("Source video should not be empty!");
            }
            
            File file = new File(sourceVideo) ;
            if(!file.exists()){
                throw new FFmpegException("Can not open file:" + sourceVideo);
            }
            
            if(destPic == null || "".equals(destPic)){
                throw new FFmpegException("Dest picture should not be empty!");
            }

           
            
            // A null or empty duration becomes "0.1", the -t value.
            if(duration == null || "".equals(duration)) {
                duration = "0.1";
            }
            
            //ffmpeg -i inputvideoclip -f image2 -ss 00:00:01 -t 0.1 [-s size] -y outputpicturename
            List<String> shellCmd = new ArrayList<String>(Arrays.asList(FFMPEG, "-i", sourceVideo, "-f", "image2",
                    "-ss", "00:00:01", "-t", duration));
            // -s is added only when a size such as "176x144" is given; otherwise the tool's
            // default frame size applies.
            if(size != null && !"".equals(size)) {
                shellCmd.add("-s");
                shellCmd.add(size);
            }
            // -y comes last before the output name so an existing picture is overwritten.
            shellCmd.add("-y");
            shellCmd.add(destPic);
            try {
                ShellExecutor.exec(shellCmd.toArray(new String[shellCmd.size()]), false);
            } catch (Exception e) {
                throw new FFmpegException(e);
            }
        }
       

    /**
     * Plain accessors. Apart from font and fontSize, which generateScrollTextClip overwrites
     * through checkFont, the command builders do not read these fields, so setting them alone does
     * not change any command.
     */
    public String getAcodec() {
        return acodec;
    }

    public void setAcodec(String acodec) {
        this.acodec = acodec;
    }

    public String getBackgroudMedia() {
        return backgroudMedia;
    }

    public void setBackgroudMedia(String backgroudMedia) {
        this.backgroudMedia = backgroudMedia;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public RGB getRgb() {
        return rgb;
    }

    public void setRgb(RGB rgb) {
        this.rgb = rgb;
    }

    public String getVcodec() {
        return vcodec;
    }

    public void setVcodec(String vcodec) {
        this.vcodec = vcodec;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Runs generateScrollTextClip once with inline text and relative file names, printing any
     * FFmpegException instead of propagating it.
     */
    public static void main(String[] args) {
        
        String str = "sss";
        FFmpeg ffmpeg = new FFmpeg();
        
        try {
            ffmpeg.generateScrollTextClip("temp.3gp", 
                                          "test.3gp",
                                          str , null, null, 10, 
                                          new RGB(255,255,255),
                                          FFmpeg.VCODEC_MPEG4, 
                                          FFmpeg.ACODEC_AAC,
                                          FFmpeg.SCROLL_NORMAL);
        } catch (FFmpegException e) {
            e.printStackTrace();
        }
    }

}
