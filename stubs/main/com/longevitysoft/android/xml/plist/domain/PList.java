/*
 * REPLACEMENT of an outside plist library that no registry serves: only the members the app
 * calls, written from its callers. The XML parsing is handed on to dd-plist (com.googlecode.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A parsed property list.
 */
public class PList {
	private final PListObject rootElement;

	public PList(PListObject rootElement) {
		this.rootElement = rootElement;
	}

	public PListObject getRootElement() {
		return rootElement;
	}
}
