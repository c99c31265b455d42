/*
 * Opens a given URI in the default browser through java.awt.Desktop, turning a malformed URI or a
 * failed launch into an unchecked NeosRuntimeException that includes the URI.
 */
package jp.norrolor.neosj.common.http;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public class WebViewObject {
  /**
   * 指定のURIを既定のブラウザで開く
   */
  public void transitionUri(String uri) {
    try {
      var desktop = Desktop.getDesktop();
      desktop.browse(new URI(uri));
    } catch (URISyntaxException | IOException e) {
      throw new NeosRuntimeException("指定のURIでのブラウザのページオープンに失敗しました。" + uri, e);
    }
  }
}
