/*
 * Holds the shop settings parsed from a local XML file: the shop element and the repeated group
 * elements. load() reads the file on its first successful call and keeps the result in a static
 * cache, so later calls return that same instance without touching the file.
 */
package jp.norrolor.neosj.common.entity.info.shop;

import java.nio.file.Files;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.path.UserRootPath;
import lombok.Data;

/**
 * 店舗情報設定ファイルを保持・提供するエンティティクラスです。
 */
@XmlRootElement(name = "info")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ShopInfo {

    /** 店舗 */
    @XmlElement(name = "shop")
    private Shop shop;

    /** 主催団体 */
    @XmlElement(name = "group")
    private List<Group> group;

    private static ShopInfo cache;

    /**
     * XMLファイルを読み込みます。一度読み込んだ内容はキャッシュされます。
     * @return 店舗情報
     */
    public static ShopInfo load() {
        // Once cached, the file is not read again, so changes or deletion after the first load
        // have no effect until the process restarts.
        if (cache != null) {
            return cache;
        }
        // The file is checked before parsing, so a missing file produces a NeosRuntimeException
        // rather than a JAXB error.
        if (Files.exists(UserRootPath.getLocalStoreShop())) {
            cache = JAXB.unmarshal(UserRootPath.getLocalStoreShop().toFile(), ShopInfo.class);
            return cache;
        }
        // Reached only when nothing is cached yet and the file is absent.
        throw new NeosRuntimeException("店舗情報ファイルがローカルに存在していません。削除された可能性があります。");
    }
}
