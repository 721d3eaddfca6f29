/*
 * REPLACEMENT of an outside plist library that no registry serves: only the members the app
 * calls, written from its callers. The XML parsing is handed on to dd-plist (com.googlecode.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

/**
 * A dict, its keys in file order.
 */
public class Dict extends PListObject {
	private final Map<String, PListObject> configMap;

	public Dict(Map<String, PListObject> configMap) {
		this.configMap = configMap;
	}

	public Map<String, PListObject> getConfigMap() {
		return configMap;
	}
}
