/*
 * Maps the local item information XML file onto lists of service categories, services, tags,
 * templates and types using JAXB field access. load() reads the file under the local store item
 * path on its first successful call and keeps the result in a static field. Later calls return
 * that same instance without rereading the file.
 */
package jp.norrolor.neosj.common.entity.info.item;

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
 * 商品情報設定ファイルを保持・提供するエンティティクラスです。
 */
@XmlRootElement(name = "info")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ItemInfo {

  @XmlElement(name = "service-category")
  List<ServiceCategory> serviceCategoryList;
  @XmlElement(name = "service")
  List<Service> serviceList;
  @XmlElement(name = "tag")
  List<Tag> tagList;
  @XmlElement(name = "template")
  List<Template> templateList;
  @XmlElement(name = "type")
  List<Type> typeList;

  /**
   * Static, so JAXB field binding skips it and it never appears in the XML.
   */
  private static ItemInfo cache;

  /**
   * XMLファイルを読み込みます。一度読み込んだ内容はキャッシュされます。
   * @return 商品情報
   */
  public static ItemInfo load() {
    if (cache != null) {
      return cache;
    }
    if (Files.exists(UserRootPath.getLocalStoreItem())) {
      cache = JAXB.unmarshal(UserRootPath.getLocalStoreItem().toFile(), ItemInfo.class);
      return cache;
    }
    // Reached only while nothing is cached, so a file deleted after a successful load goes
    // unnoticed.
    throw new NeosRuntimeException("商品情報ファイルがローカルに存在していません。削除された可能性があります。");
  }
}
