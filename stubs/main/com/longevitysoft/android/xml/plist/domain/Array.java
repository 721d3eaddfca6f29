/*
 * REPLACEMENT of an outside plist library that no registry serves: only the members the app
 * calls, written from its callers. The XML parsing is handed on to dd-plist (com.googlecode.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

/**
 * An array of elements.
 */
public class Array extends PListObject {
	private final ArrayList<PListObject> items = new ArrayList<PListObject>();

	public void add(PListObject item) {
		items.add(item);
	}

	public PListObject get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
