/*
 * Binds a shomei-restrict XML element to a Head and a Face taken from its head and face children,
 * with either left null if missing.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "shomei-restrict")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ShomeiRestrict {

  @XmlElement(name = "head")
  private Head head;
  @XmlElement(name = "face")
  private Face face;
}
