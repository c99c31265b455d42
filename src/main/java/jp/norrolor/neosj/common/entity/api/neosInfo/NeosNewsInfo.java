/*
 * Data holder for a news text and its last-modified value.
 */
package jp.norrolor.neosj.common.entity.api.neosInfo;

import lombok.Data;

@Data
public class NeosNewsInfo {
	String newsText;
	String lastModified;
}
