/*
 * Common accessors for an order image: sequence, index, id and source path.
 */
package jp.norrolor.neosj.common.entity.order;

import java.nio.file.Path;

public interface OrderImageItem {

    Integer getSeq();

    Integer getIndex();

    String getId();

    Path getSrcPath();
}
