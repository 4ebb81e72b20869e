package com.calmelio.app.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ShellExecutor { 

    private static Logger logger = Logger.getLogger(ShellExecutor.class);
    
    /**
     * Runs the command and discards its output.
     */
    public static void exec(String i_script) throws Exception {
       
        exec(i_script, false);
    }
    
	/**
	 * Runtime.exec(String) splits the command on whitespace, so no single argument can contain
	 * spaces. Use the array form for such paths.
	 */
	public static String exec( final String i_script, boolean isOutput ) throws Exception {                                      
		           
        logger.debug( i_script );
	    Process p = Runtime.getRuntime().exec( i_script );
	    p.getOutputStream().close();
	    StringBuffer outBuff = new StringBuffer( 1024 );
	    Thread outReader = drain( p.getInputStream(), outBuff, isOutput );
	    InputStreamReader isr = new InputStreamReader( p.getErrorStream() );
	    StringBuffer strBuff = new StringBuffer( 1024 );
	    int ch;
	    // Standard error is read here while standard output is read on its own thread, so neither
	    // pipe fills up. With isOutput the result is stderr followed by stdout, otherwise "". The
	    // exit code is not returned.
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}				
	    }
	    logger.debug( strBuff.toString() );
	    
	    isr.close();
	    outReader.join();
	    strBuff.append( outBuff );
	    logger.debug( strBuff.toString() );
	    
	    p.waitFor();
		if ( isOutput ) {
		    return strBuff.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Each array element is passed as one argument, spaces included. Reading and return rules
	 * match the string form.
	 */
	public static String exec( String[] i_script, boolean isOutput ) throws Exception {                                      
        
        logger.debug( i_script );
	    Process p = Runtime.getRuntime().exec( i_script );
	    p.getOutputStream().close();
	    StringBuffer outBuff = new StringBuffer( 1024 );
	    Thread outReader = drain( p.getInputStream(), outBuff, isOutput );
	    InputStreamReader isr = new InputStreamReader( p.getErrorStream() );
	    StringBuffer strBuff = new StringBuffer( 1024 );
	    int ch;
	    while ( ( ch = isr.read() ) != -1 ) {
	    	if ( isOutput ) {
	    	    strBuff.append( (char)ch );
	    	}				
	    }
	    logger.debug( strBuff.toString() );
	    
	    isr.close();
	    outReader.join();
	    strBuff.append( outBuff );
	    logger.debug( strBuff.toString() );
	    
	    p.waitFor();
		if ( isOutput ) {
		    return strBuff.toString();
		}else{
			return "";
		}
	}

	/**
	 * Reads the stream to its end and closes it, on a thread of its own; with isOutput the text is
	 * kept in buff.
	 */
	private static Thread drain( final InputStream in, final StringBuffer buff, final boolean isOutput ) {
		Thread reader = new Thread() {
			public void run() {
				try ( InputStreamReader isr = new InputStreamReader( in ) ) {
					int ch;
					while ( ( ch = isr.read() ) != -1 ) {
						if ( isOutput ) {
							buff.append( (char)ch );
						}
					}
				} catch ( IOException e ) {
					logger.error( e );
				}
			}
		};
		reader.start();
		return reader;
	}

}
