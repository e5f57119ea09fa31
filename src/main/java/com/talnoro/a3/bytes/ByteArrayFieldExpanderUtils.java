/*
 * Static helpers for choosing an encoding for raw bytes. One tests whether the bytes decode to
 * printable text in a given encoding. The other lists candidate encodings from the ICU charset
 * detector, but only when the global encoding-detection preference is on. The expander tries each
 * candidate with the printability test and takes the first that passes.
 */
package com.talnoro.a3.bytes;

import com.talnoro.preferences.PreferenceManager;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayFieldExpanderUtils {

    private static final PreferenceManager PREFS= PreferenceManager.getInstance();

    /**
     * This function will check the content to see if it can be shown with a 
     * specific encoding and show printable characters
     * 
     * @param proposedEncoding the encoding to test the content with
     */
    public static boolean isBytesPrintable(byte[] contents, String proposedEncoding){

        // Empty input counts as printable, so any encoding passes for it.
        if(contents == null || contents.length == 0) {
        	return true;
        }
        
        // get UTF8 content from content with the proposedEncoding
        byte[] utf8Contents= null;
        // Other encodings are decoded and re-encoded as UTF-8, so the scan below always inspects
        // UTF-8 bytes; an encoding name Java does not support returns false.
        if("UTF-8".equals(proposedEncoding)) { //$NON-NLS-1$
        	utf8Contents = contents;
        } else {
        	String strContent= null;
        	try {
        		strContent= new String(contents, proposedEncoding);
        	} catch (UnsupportedEncodingException e) {
        		return false;
        	}

        	try {
        		utf8Contents= strContent.getBytes("UTF-8"); //$NON-NLS-1$
        	} catch (UnsupportedEncodingException e) {
        		return false;
        	}
        }

        // check for non-printable group of characters
        for( int i = 0; i < utf8Contents.length; i++ ) {

            // Java bytes are signed, so UTF-8 multi-byte sequences, with values from 128 to 255,
            // appear as negative numbers and never match this range; {0x41, 0x07} fails on 7,
            // while {0x41, 0x09} passes.
            if( 
                (
                // these are nonprintable control characters
                (utf8Contents[i] >= 0 && utf8Contents[i] < 32)
                &&
                // these are printable characters and can still be hit by (utf8Contents[i] >= 0 && utf8Contents[i] < 32)
                // these values are (tab, newline, carriage return)
                (utf8Contents[i] != 9 && utf8Contents[i] != 10 && utf8Contents[i] != 13) 
                )
                ||
                // this is a nonprintable character 
                // 127
                (utf8Contents[i] == 127)
            ){
                return false;
            }
            // check if the character is 194 (which is "Â")
            // the next character will be in 128-159 range which are nonprintable characters 
            if( utf8Contents[i] == -62 ){
                // if the first char is in negative 62 check only when 1 char is left ahead 
                if( i < utf8Contents.length -1 ){

                    // check the next char an see if its between 128 - 159 
                    // or expressed in negative numbers from -128 to -97
                    if((utf8Contents[i+1] >= -128) && (utf8Contents[i+1] <= -97)){
                        //escape
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * This is an implementation of ICU (the international component of unicode java library)
     * to help find the encoding type of the hex value
     * 
     * @return a list of encoding types (java) that you can use for conversion
     */
    public static List<String> getPossibleEncodingForByteArray(byte[] contents) {

        // A missing or non-"true" preference parses as false, and then no detection runs and the
        // list is empty.
        boolean encodingSettingsContent = Boolean.valueOf(PREFS.getValue("byte_array_encoding_settings")); //$NON-NLS-1$

        if(contents != null && contents.length != 0 && encodingSettingsContent){

            CharsetDetector chDetector= new CharsetDetector();
            chDetector.setText(contents);
            // ICU's order is kept, so the caller tries the matches in the order detectAll returns
            // them.
            CharsetMatch[] possibleEncodings= chDetector.detectAll();
            List<String> encodings= new ArrayList<String>();

            for (CharsetMatch match : possibleEncodings) {
                encodings.add(match.getName());
            }

            // The platform default charset is put first when the detector did not list it, so it
            // is always tried before the detected encodings.
            if(!encodings.contains(Charset.defaultCharset().name())){
                encodings.add(0, Charset.defaultCharset().name());
            }

            return encodings;

        }

        // The empty list makes the caller's loop do nothing, so the choice falls through to UTF-8.
        return new ArrayList<String>();
    }
}
