/*
 * Web page addresses for help, contact, reprint ordering, a print notice and app information.
 */
package jp.norrolor.neosj.common.http;

public class URLConst {
  public static final String HELP = "https://support.example/help/";

  public static final String CONTACT = "https://forms.example/form/supportsite_request";

  public static final String REPRINT_ORDER = "https://manager.example/manager2/login2.php?directlink=sv_myself";

  public static final String SHOMEI_PRINT_NOTICE = "https://support.example/help/faq/shoumei-shashin-dl-faq/item-077/";

  public static final String APPINFO = "https://support.example/help/appinfo/";
}
