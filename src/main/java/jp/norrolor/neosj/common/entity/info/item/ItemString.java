/*
 * Holds the layout of one string as Integer values bound by JAXB, with a direction attribute plus
 * width, height, four margins, character size and pitch, and vertical and horizontal position.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 文字列の配置情報を保持するエンティティクラスです。
 */
@XmlRootElement(name = "item-string")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ItemString {

  /**
   * Read from an attribute of item-string rather than from a child element.
   */
  @XmlAttribute
  Integer direction;
  /**
   * Wrapper types stay null when the element is absent, unlike int.
   */
  @XmlElement
  Integer width;
  @XmlElement
  Integer height;
  @XmlElement(name = "margin-top")
  Integer marginTop;
  @XmlElement(name = "margin-bottom")
  Integer marginBottom;
  @XmlElement(name = "margin-right")
  Integer marginRight;
  @XmlElement(name = "margin-left")
  Integer marginLeft;
  @XmlElement(name = "string-size")
  Integer stringSize;
  @XmlElement(name = "string-pitch")
  Integer stringPitch;
  @XmlElement(name = "vertical-position")
  Integer verticalPosition;
  @XmlElement(name = "horizon-position")
  Integer horizonPosition;
}
