/*
 * Wraps a native library that renders a scrolling-text clip through a video hook. getUnix loads
 * the library on first use and keeps a single instance, even when loading fails; isResolved then
 * tells callers whether the native method can be used. generateScrollTextClip packs the text file,
 * font, size, colour and vertical position into one hook string and hands it, with the encode
 * settings, to the native method.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class Unix {
    private static final String NATIVE_LIBRARY = "unixlib";
    private static boolean haslibrary = false;
    private static Unix instance = null;
    private final static String VHOOK_LIB = "/usr/lib/vhook/imlib2.so";
    
    private native boolean libunix_1generateScrollTextClip(String bgMedia,String bitRate, String frameRate,
     String resolution, String vhook, String outputClip);
    private static Logger logger = Logger.getLogger(Unix.class);
    /**
     * Synchronized, so the library is loaded at most once. A load failure is printed and leaves
     * haslibrary false, and calling the native method then throws UnsatisfiedLinkError, so check
     * isResolved first.
     */
    public static synchronized Unix getUnix(){
		if( instance == null ){
		    try {
			    logger.info("Load native library:" + NATIVE_LIBRARY );
			    System.loadLibrary( NATIVE_LIBRARY );
			    haslibrary = true;
			} catch (UnsatisfiedLinkError ex) {
			    ex.printStackTrace(); 	
			    haslibrary = false;
			}catch (RuntimeException ex) {
			    ex.printStackTrace(); 	
			    haslibrary = false;
			}
			instance = new Unix();
		}
	    return instance;
    }
    
	public boolean isResolved(){
		return haslibrary;
	}
	
	public boolean generateScrollTextClip(String bgMedia,String bitRate, String frameRate,
	     String resolution, String textFile, String fontPath, String fontSize, String colorR,
	     String colorG,String colorB, String H, String outputScrollTextClip){
		// Font path and size are joined with a slash, e.g. "/usr/local/font/a.ttf" and "10" give
		// "-F /usr/local/font/a.ttf/10".
		String vhook = VHOOK_LIB+" -L"+ " 10 " + " -f "+textFile + " -F " +fontPath+"/"+fontSize+" -R "+colorR+" -G "+colorG+" -B "+colorB+" -x 3 " +" -y "+ H + "-N*2";
		logger.debug(vhook);
		return this.libunix_1generateScrollTextClip(bgMedia, bitRate, frameRate,
	     resolution, vhook, outputScrollTextClip);		
	}
	
    /**
     * Writes "sss" to unix.txt, then renders it over temp.3gp at QCIF with FFmpeg's default font
     * and size in white and prints the result.
     */
    public static void main(String[] args) {
        try {
            Files.write(Paths.get("unix.txt"), "sss".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean done = Unix.getUnix().generateScrollTextClip("temp.3gp", "300000", "15", FFmpeg.QCIF, "unix.txt",
                FFmpeg.FONT_PATH, Integer.toString(FFmpeg.FONT_SIZE), "255", "255", "255", "144", "unix.3gp");
        System.out.println("unix.3gp: " + done);
    }
    
}
