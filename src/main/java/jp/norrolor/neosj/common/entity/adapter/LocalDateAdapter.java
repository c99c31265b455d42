/*
 * Converts between yyyy-MM-dd text in XML and LocalDate, passing null through unchanged in both
 * directions.
 */
package jp.norrolor.neosj.common.entity.adapter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

	final private String defaultFormat = "yyyy-MM-dd";

	@Override
	public LocalDate unmarshal(String s) throws Exception {
		// XML→JAVA
		if (s == null) {
			return null;
		}
		var formatter = DateTimeFormatter.ofPattern(defaultFormat);
		// Input longer than ten characters is cut at the first space, so a date followed by a
		// space and a time keeps only the date; longer input without a space is parsed whole and
		// fails.
		var dateTime = LocalDate.parse(s.length() > defaultFormat.length() ? s.split(" ")[0] : s, formatter);
		return dateTime;
	}

	@Override
	public String marshal(LocalDate d) throws Exception {
		// JAVA→XML
		if (d == null) {
			return null;
		}
		var formatter = DateTimeFormatter.ofPattern(defaultFormat);
		var formattedDateTime = d.format(formatter);
		return formattedDateTime;
	}
}
