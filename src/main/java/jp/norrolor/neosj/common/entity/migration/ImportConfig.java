/*
 * Reads an XML document whose root element is config into three preset sections with a single JAXB
 * call; fields are bound directly, so the XML names come from the field annotations, not from the
 * Lombok accessors.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.FIELD)
public class ImportConfig {
	@XmlElement(name = "basic-default")
	private BasicDefault basicDefault;
	@XmlElement(name = "goods-preset")
	private GoodsPreset goodsPreset;
	@XmlElement(name = "syasyoku-preset")
	private SyasyokuPreset syasyokuPreset;

	/**
	 * Unmarshals the whole file at once; any section element absent from the XML leaves its field
	 * null.
	 */
	public static ImportConfig load(File file) {
		return JAXB.unmarshal(file, ImportConfig.class);
	}
}
