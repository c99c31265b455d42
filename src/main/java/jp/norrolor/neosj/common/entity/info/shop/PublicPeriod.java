package jp.norrolor.neosj.common.entity.info.shop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * PUBLIC-PERIOD要素(公開期間)
 */
@XmlRootElement(name = "public-period")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class PublicPeriod {

    /** 公開期間初期値開始日 */
    @XmlElement(name = "default-start-day")
    private Integer defaultStartDay;
}
