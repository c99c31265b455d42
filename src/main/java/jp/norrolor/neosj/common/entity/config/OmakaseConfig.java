/*
 * Keeps separate goods sample settings for snap and group photos and returns the matching one by
 * PhotoType.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class OmakaseConfig implements DatFileEntity, GoodsSampleConfigHolder {
    private static final long serialVersionUID = 1L;

    private GoodsSampleConfig snapConfig;
    private GoodsSampleConfig groupConfig;

    public OmakaseConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        snapConfig = nvlGet(snapConfig, () -> new GoodsSampleConfig());
        groupConfig = nvlGet(groupConfig, () -> new GoodsSampleConfig());

        // Inner defaults are filled once both fields are non-null, so partly empty nested settings
        // are completed too.
        snapConfig.fillNonNullFields();
        groupConfig.fillNonNullFields();
    }

    @Override
    public GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType) {
        // Snap is tested first, so a type reporting both isSnap and isGroup gets snapConfig;
        // isGroupPhoto is not consulted.
        if (photoType.isSnap()) {
            return snapConfig;
        } else if (photoType.isGroup()) {
            return groupConfig;
        }
        return null;
    }
}
