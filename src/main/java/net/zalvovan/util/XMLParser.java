/*
 * Turns an XML string into a tree of Element nodes using a namespace-aware XmlPullParser. Each
 * start tag becomes an Element keyed by its tag name, and each text event becomes a leaf Element
 * whose key holds the text, so getValue reads text as the first child's key. parse tracks the
 * current parent and uses a list as a stack of enclosing elements, pushing on nested start tags
 * and popping on end tags.
 */
package net.zalvovan.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {	

	/**
	 * For example, with "<a><b>x</b></a>", a becomes the root and b is added under it with a
	 * pushed. "x" becomes b's child, and b's end tag pops a back as parent. A document with no
	 * start tag returns null.
	 */
	public Element parse(String xml) throws IOException, XmlPullParserException {
		
		boolean flag = false;
		
		Element root = null;
		Element parent = null;
		List<Element> elementParent = null;
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
 
        StringReader sReader = new StringReader(xml);
        xpp.setInput(sReader);
        
        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
            	
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
            	
            } else if (eventType == XmlPullParser.START_TAG) {
            	
            	String key = xpp.getName();
            	if(!flag) {
            		flag =  true;
            		root = new Element(this, key);
            		elementParent = new ArrayList<Element>();
            		parent = root;
            	} else {
            		Element e = new Element(this, key);
            		parent.addItem(e);
            		
            		// remember the enclosing element to restore it at the end tag
            		elementParent.add(parent);
            		parent = e;
            	}
            	
            } else if (eventType == XmlPullParser.END_TAG) {
            	xpp.getName();
            	
            	int i = elementParent.size()-1;
            	if (i >= 0) {
            		Element p = elementParent.get(i);
            		parent = p;
            		i--;
            		
            		elementParent.remove(i+1);
            	}
            } else if (eventType == XmlPullParser.TEXT) {
            	// Whitespace between tags also arrives as TEXT, so it adds leaf children too.
            	String value = xpp.getText();
            	Element e = new Element(this, value);
            	parent.addItem(e);
            }
            
            eventType = xpp.next();
        }
        
        return root;
	}
	
	public static class Element {
		private String key;
		private List<Element> items;
		
		final XMLParser parser;
		
		public Element(XMLParser parser, String key) {
			
			this.parser = parser;
			this.key = key;
		    this.items = new ArrayList<Element>();
		}
		
		public void addItem(Element e){
			items.add(e);
		}
		
		/**
		 * Searches depth-first and case-insensitively: self first, then children in order. The
		 * first match wins, and text leaves are compared as well.
		 */
		public Element search(String k) {
			Element s = null;
			
			if (key.equalsIgnoreCase(k)) {
				s = this;
			}
			else {
				Iterator<Element> iter = items.iterator();
				while(iter.hasNext()){	
					Element p = iter.next();
					s = p.search(k);
					if (s != null) {
						
						break;
					}
				}
			}
			
			return s;
		}
		
		public String getKey() {
			return key;
		}
		
		public int getItemSize() {
			return items.size();
		}
		
		public List<Element> getItemList() {
			return items;
		}

		public String getValue() {
			if(items.size() == 0){
				return null;
			}

		    return items.get(0).key;
		}
	}
}
