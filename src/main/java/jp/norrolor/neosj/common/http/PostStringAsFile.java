/*
 * Holds string content sent as a file part, with its upload file name.
 */
package jp.norrolor.neosj.common.http;

import lombok.Data;

@Data
public class PostStringAsFile {
  private final String fileBody;

  private final String uploadFilename;
}
