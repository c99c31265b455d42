/*
 * Binds a use-sample-items XML root to a Lombok data class through JAXB field access, collecting
 * each repeated use-sample-item child into one list.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "use-sample-items")
@XmlAccessorType(XmlAccessType.FIELD)
public class UseSampleItems {

    @XmlElement(name = "use-sample-item")
    private List<UseSampleItem> useSampleItemList;
}
