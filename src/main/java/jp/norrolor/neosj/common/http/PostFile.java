/*
 * Pairs a local file with the file name it is uploaded under.
 */
package jp.norrolor.neosj.common.http;

import java.io.File;

import lombok.Data;

@Data
public class PostFile {
  private final File file;

  private final String uploadFilename;
}
