/*
 * Shared accessor for table rows that may carry a photo entity.
 */
package jp.norrolor.neosj.feature.tableView;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;

public interface PhotoInfoHolder {
    AbstractPhotoInfo getPhotoInfo();
}
