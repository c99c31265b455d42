/*
 * Binds one type-setting XML element through JAXB: photo-type is read as an attribute and every
 * other field as a child element. Lombok's @Data supplies accessors, equals, hashCode and
 * toString, and TypeSettings holds these objects as its list entries.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * FIELD access means JAXB fills these private fields directly, not through the Lombok setters.
 */
@Data
@XmlRootElement(name="type-setting")
@XmlAccessorType(XmlAccessType.FIELD)
public class TypeSetting {
	/**
	 * As an attribute, photo-type is written on the type-setting tag itself rather than as a
	 * nested tag.
	 */
	@XmlAttribute(name="photo-type")
	private PhotoType photoType;
	/**
	 * The flags are Boolean, not boolean, so a missing element leaves the field null instead of
	 * false. Check for null before unboxing.
	 */
	@XmlElement(name="is-assemble-syasyoku")
	private Boolean isAssembleSyasyoku;
	@XmlElement(name="is-assemble-trimming")
	private Boolean isAssembleTrimming;
	@XmlElement(name="is-assemble-monitor-judge")
	private Boolean isAssembleMonitorJudge;
	@XmlElement(name="is-enhance-allowed")
	private Boolean isEnhanceAllowed;
	@XmlElement(name="is-date-print")
	private Boolean isDatePrint;
	@XmlElement(name="item-id")
	private String itemId;
	@XmlElement(name="absentee-frame")
	private AbsenteeFrame absenteeFrame;
	@XmlElement(name="absentee-position")
	private AbsenteePosition absenteePosition;
	@XmlElement(name="display-sample-type")
	private DisplaySampleType displaySampleType;
	@XmlElement(name="print-type")
	private PrintType printType;
	@XmlElement(name="sample-item-id")
	private String sampleItemId;
	/**
	 * The XML tag is matched by the annotation's name, so it must read sample-background-color-id.
	 */
	@XmlElement(name="sample-background-color-id")
	private String sampleBgColorId;
	@XmlElement(name="subevent-paging")
	private Boolean subeventPaging;
	@XmlElement(name="is-create-data-disc")
	private Boolean isCreateDataDisc;
	@XmlElement(name="is-seal-pasting")
	private Boolean isSealPasting;
	@XmlElement(name="is-punching")
	private Boolean isPunching;
	@XmlElement(name="is-file-name-print")
	private Boolean isFileNamePrint;
	@XmlElement(name="is-class-card-print")
	private Boolean isClassCardPrint;
	@XmlElement(name="margin-trimming-type")
	private MarginTrimmingType marginTrimmingType;
	@XmlElement(name="school-badge-trimming-type")
	private SchoolBadgeTrimmingType schoolBadgeTrimmingType;
}
