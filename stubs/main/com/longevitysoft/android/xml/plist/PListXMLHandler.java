/*
 * REPLACEMENT of an outside plist library that no registry serves: only the members the app
 * calls, written from its callers. The XML parsing is handed on to dd-plist (com.googlecode.plist).
 */
package com.longevitysoft.android.xml.plist;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Value;

/**
 * Turns the parsed property list into the domain objects.
 */
public class PListXMLHandler {
	private PList plist;

	public PList getPlist() {
		return plist;
	}

	void setPlist(NSObject root) {
		plist = new PList(convert(root));
	}

	private static PListObject convert(NSObject object) {
		if (object instanceof NSDictionary) {
			Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).getHashMap().entrySet()) {
				map.put(entry.getKey(), convert(entry.getValue()));
			}
			return new Dict(map);
		}
		if (object instanceof NSArray) {
			Array array = new Array();
			for (NSObject item : ((NSArray) object).getArray()) {
				array.add(convert(item));
			}
			return array;
		}
		if (object instanceof NSNumber) {
			NSNumber number = (NSNumber) object;
			if (number.type() == NSNumber.BOOLEAN) {
				return new Value(number.boolValue());
			}
			return new Value(number.type() == NSNumber.INTEGER ? (Object) number.longValue() : (Object) number.doubleValue());
		}
		if (object instanceof NSString) {
			return new Value(((NSString) object).getContent());
		}
		return new Value(object == null ? null : object.toJavaObject());
	}
}
