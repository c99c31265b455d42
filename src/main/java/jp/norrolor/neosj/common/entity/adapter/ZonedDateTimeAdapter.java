/*
 * Converts between yyyy-MM-dd HH:mm:ss text with an offset suffix and ZonedDateTime, with null
 * passing through.
 */
package jp.norrolor.neosj.common.entity.adapter;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ZonedDateTimeAdapter extends XmlAdapter<String, ZonedDateTime> {

	/**
	 * A single X reads and writes the offset as Z for zero, as hours only such as +09, or as hours
	 * and minutes such as +0530; the result carries only the offset, not a region ID.
	 */
	final private String format = "yyyy-MM-dd HH:mm:ssX";

	@Override
	public ZonedDateTime unmarshal(String s) throws Exception {
		// XML→JAVA
		if (s == null) {
			return null;
		}
		var formatter = DateTimeFormatter.ofPattern(format);
		var dateTime = ZonedDateTime.parse(s, formatter);
		return dateTime;
	}

	@Override
	public String marshal(ZonedDateTime d) throws Exception {
		// JAVA→XML
		if (d == null) {
			return null;
		}
		var formatter = DateTimeFormatter.ofPattern(format);
		var formattedDateTime = d.format(formatter);
		return formattedDateTime;
	}
}
