/*
 * Lists the three send states of an event, each with a numeric value and a Japanese display label;
 * JAXB reads and writes each constant by its XmlEnumValue string.
 */
package jp.norrolor.neosj.common.entity.api.eventStatus;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EventStatus {
	@XmlEnumValue("0")
	BEFORE_SENT(0, "未送信"),
	@XmlEnumValue("10")
	SENDING(1, "送信中"),
	@XmlEnumValue("20")
	SENT(2, "送信完了");

	private final Integer value;

	private final String label;

	public boolean isBeforeSent() {
		return this == BEFORE_SENT;
	}

	public boolean isSending() {
		return this == SENDING;
	}

	public boolean isSent() {
		return this == SENT;
	}

	public Integer getValue() {
		return this.value;
	}

	public String getLabel() {
		return this.label;
	}

	EventStatus(Integer value, String label){
		this.value = value;
		this.label = label;
	}
}
