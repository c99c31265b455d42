/*
 * Converts between yyyy-MM-dd HH:mm:ss text and LocalDateTime, accepting fractional seconds on
 * input but always writing whole seconds.
 */
package jp.norrolor.neosj.common.entity.adapter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocalDateTimeAdapter extends XmlAdapter<String, LocalDateTime> {

	/**
	 * NEOSデフォルトのフォーマット
	 */
	final private String defaultFormat = "yyyy-MM-dd HH:mm:ss";

	@Override
	public LocalDateTime unmarshal(String s) throws Exception {
		// XML→JAVA
		if (s == null) {
			return null;
		}
		var format = new StringBuilder(defaultFormat);
		// 秒以下の桁があればその桁数分の書式を付け足す
		if (s.length() > defaultFormat.length()) {
			format.append(".");
			// One S is added per character after the dot: a 23-character value has 23 minus 1
			// minus 19, i.e. 3, fraction digits, so i runs from 19 to 21 and the pattern ends in
			// .SSS.
			for (int i = defaultFormat.length(); s.length() - 1 > i; i++) {
				format.append("S");
			}
		}
		var formatter = DateTimeFormatter.ofPattern(format.toString());
		var dateTime = LocalDateTime.parse(s, formatter);
		return dateTime;
	}

	@Override
	public String marshal(LocalDateTime d) throws Exception {
		// JAVA→XML
		if (d == null) {
			return null;
		}
		var formatter = DateTimeFormatter.ofPattern(defaultFormat);
		var formattedDateTime = d.format(formatter);
		return formattedDateTime;
	}
}
