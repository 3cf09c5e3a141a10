/*
 * Reads a simple INI file into a map from section name to key/value pairs. Loading happens in the
 * constructor when requested, or lazily on the first getValue call. A parse that throws is
 * swallowed, leaves loaded false, and is retried on the next lookup. Each line is decoded as
 * UTF-8. A line containing both brackets starts a section, and any other line with "=" becomes a
 * pair under the current section.
 */
package com.tencent.tp.c;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IniParser {
    protected Context context;
    /**
     * Pairs that appear before any section header are stored under a null section key, which
     * HashMap allows.
     */
    private Map<String, Map<String, String>> sections;
    private String path;
    /**
     * Set once parse returns without an exception. A missing file also counts as loaded, because
     * parse then does nothing.
     */
    private boolean loaded;

    public IniParser(Context context, String path, boolean loadImmediately) {
        this.context = context;
        this.path = path;
        this.sections = new HashMap();
        if (loadImmediately) {
            load(path);
        }
    }

    private void load(String path) {
        try {
            parse(path);
            this.loaded = true;
        } catch (Exception e) {
        }
    }

    private void putValue(String section, String key, String value) {
        Map<String, String>  sectionValue;
        
        if (!sections.containsKey(section)) {
        	sectionValue = new HashMap<String, String>();
        	sections.put(section, sectionValue);
        } else {
        	sectionValue = sections.get(section);
        }
        sectionValue.put(key,value);
    }

    private void parse(String filePath) throws IOException {
       if (FileUtils.fileExists(filePath)) {
    	   String section = null;
    	   DataInputStream dis = null;
    	   String strLine = null;
    	   dis = new DataInputStream(new FileInputStream(filePath));
    	   while ((strLine = dis.readLine()) != null){
    	     // DataInputStream.readLine maps each byte to one char. Re-encoding as ISO-8859-1
    	     // therefore recovers the raw bytes, which are then decoded as UTF-8.
    	     byte[] bytes = strLine.getBytes("ISO-8859-1");
    	     strLine = new String(bytes,"UTF-8");
    	     strLine = strLine.trim();
    	     int lBrackets = strLine.indexOf("[");
    	     int rBrackets = strLine.indexOf("]");
    	     // Example: "[net]" sets the section to "net". "host = x" gives key "host " and value
    	     // " x", because only the whole line is trimmed.
    	     if (lBrackets != -1 && rBrackets != -1) {
    	       section = strLine.substring(lBrackets + 1, rBrackets);
    	     } else {
    	       int iEQ = strLine.indexOf("=");
    	       if (iEQ != -1) {
    	         String key = strLine.substring(0, iEQ);
    	         iEQ++;
    	         String value = strLine.substring(iEQ);
    	         // A repeated key in the same section overwrites the earlier value.
    	         putValue(section, key, value);
    	       } 
    	     }
    	   } 
    	   dis.close();
       }
    }

    public String getValue(String section, String key) {
    	String sValue = null;
    	// Returns null when the section or the key is absent, including when loading failed.
    	if (!this.loaded) load(path);
        if ( sections.containsKey(section) ) {
        	Map<String, String>  sectionValue = sections.get(section);
    		if ( sectionValue.containsKey(key) ) {
    			sValue = sectionValue.get(key);
    		}
        }
        return sValue;
    }
}
