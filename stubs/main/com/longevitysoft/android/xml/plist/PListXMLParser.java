/*
 * REPLACEMENT of an outside plist library that no registry serves: only the members the app
 * calls, written from its callers. The XML parsing is handed on to dd-plist (com.googlecode.plist).
 */
package com.longevitysoft.android.xml.plist;

import java.io.InputStream;

import com.dd.plist.PropertyListParser;

/**
 * Parses a property list and hands the result to its handler.
 */
public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	public void parse(InputStream in) throws Exception {
		if (handler == null) {
			throw new IllegalStateException("no handler set");
		}
		handler.setPlist(PropertyListParser.parse(in));
	}
}
