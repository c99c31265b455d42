package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Web公開期間
 */
@XmlRootElement(name="event-publication")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class EventPublication {
    /** Web使用(0:なし, 1:あり) */
    @XmlElement(name="web-use", nillable = true)
    private String webUse;

    /** 公開開始日時(yyyy-MM-dd HH:mm:ss) */
    @XmlElement(name="start-date", nillable = true)
    private String startDate;

    /** 公開終了日(yyyy-MM-dd) */
    @XmlElement(name="end-date", nillable = true)
    private String endDate;
}
