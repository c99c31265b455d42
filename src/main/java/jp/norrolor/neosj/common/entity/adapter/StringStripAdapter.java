/*
 * Strips leading and trailing whitespace from XML string values in both directions, leaving null
 * as null.
 */
package jp.norrolor.neosj.common.entity.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StringStripAdapter extends XmlAdapter<String, String> {

	@Override
	public String unmarshal(String s) throws Exception {
		// XML→JAVA
		if (s == null) {
			return null;
		}
		// strip removes any Unicode whitespace, not only the characters trim removes.
		return s.strip();
	}

	@Override
	public String marshal(String s) throws Exception {
		// JAVA→XML
		if (s == null) {
			return null;
		}
		return s.strip();
	}
}
