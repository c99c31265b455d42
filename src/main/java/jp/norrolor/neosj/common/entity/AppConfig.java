/*
 * Holds the application settings read from app_config.xml in one shared instance, built when the
 * class is first initialized. JAXB binds each child element of the config root directly to the
 * matching field, because of field access, and Lombok's generated getters expose the values.
 * getApiBaseURL joins two of those settings into the server interface URL.
 */
package jp.norrolor.neosj.common.entity;

import java.io.IOException;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jp.norrolor.neosj.common.entity.adapter.StringStripAdapter;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.path.AppRootPath;
import jp.norrolor.neosj.common.util.XPathControl;

import lombok.Data;

/**
 * app_config.xml の設定を保持する。
 */
@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class AppConfig {

  /**
   * Assigned once by the static block below; callers read every setting through this single
   * instance.
   */
  public static final AppConfig xml;

  static {
    // An IOException while reading the file is rethrown unchecked, so a missing or unreadable file
    // makes class initialization fail, and any later use of AppConfig fails as well.
    try {
      xml = JAXB.unmarshal(XPathControl.xmlEncode(AppRootPath.getAppConfig()), AppConfig.class);
    } catch (IOException e) {
      throw new NeosRuntimeException("app_config.xml の読み込みに失敗しました。", e);
    }
  }

  /**
   * Private so that only JAXB, which can call it reflectively, creates instances.
   */
  private AppConfig() {
  }

  /**
   * サーバーI/Fベースの完全URLを取得する。
   *
   * @return URL
   */
  public String getApiBaseURL() {
    // Reads the shared instance rather than this object and joins the two values with no
    // separator, so a host part "a" and an api part "/b" give "a/b".
    return xml.getServerHost() + xml.getServerApi();
  }

  /**
   * Each String element is passed through StringStripAdapter during unmarshalling; an element
   * absent from the XML leaves its field null.
   */
  @XmlElement(name = "ServerHost")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String serverHost;

  @XmlElement(name = "ServerApi")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String serverApi;

  @XmlElement(name = "SupportHost")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String supportHost;

  @XmlElement(name = "InfoUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String infoUrl;

  @XmlElement(name = "FaqUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String faqUrl;

  @XmlElement(name = "UpdateUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String updateUrl;

  @XmlElement(name = "SyasyokuSizeUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String syasyokuSizeUrl;

  @XmlElement(name = "DatePrintSampleUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String datePrintSampleUrl;

  @XmlElement(name = "EnhanceNoteUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String enhanceNoteUrl;

  @XmlElement(name = "WriteDataUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String writeDataUrl;

  @XmlElement(name = "InquiryUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String inquiryUrl;

  @XmlElement(name = "JibundekunUrl")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String jibundekunUrl;

  /**
   * Has no adapter, so the element text is converted straight to an integer; a missing element
   * leaves it null.
   */
  @XmlElement(name = "ImageUploadWorkers")
  private Integer imageUploadWorkers;

  @XmlElement(name = "Checksum")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String checksum;

  @XmlElement(name = "ShomeiDlPeriodConfig")
  @XmlJavaTypeAdapter(StringStripAdapter.class)
  private String shomeiDlPeriodConfig;
}
