/*
 * Wraps a single GoodsSampleConfig for group photos and serves it through GoodsSampleConfigHolder.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 集合写真設定を内包するセーブデータ
 */
@Data
@EqualsAndHashCode
public class GroupPhotoConfig implements DatFileEntity, GoodsSampleConfigHolder {
    private static final long serialVersionUID = 1L;

    private GoodsSampleConfig groupConfig;

    public GroupPhotoConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        groupConfig = nvlGet(groupConfig, () -> new GoodsSampleConfig());
        // Filled again because an existing groupConfig may have been set with null inner fields.
        groupConfig.fillNonNullFields();
    }

    @Override
    public GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType) {
        // A type passing isGroup or isGroupPhoto gets groupConfig; any other gets null, and a null
        // photoType throws NullPointerException.
        if (!photoType.isGroup() && !photoType.isGroupPhoto()) {
            return null;
        }
        return groupConfig;
    }
}
