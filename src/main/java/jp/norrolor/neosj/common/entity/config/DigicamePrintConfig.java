/*
 * Holds digicame print settings as a DatFileEntity, with Lombok @Data generating accessors and
 * equality. The constructor runs fillNonNullFields, so a new instance starts with its defaults.
 */
package jp.norrolor.neosj.common.entity.config;

import java.util.HashMap;
import java.util.Map;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class DigicamePrintConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Boolean, so Lombok names the accessors getIsEnhanceAllowed and setIsEnhanceAllowed.
     */
    private Boolean isEnhanceAllowed;
    private Boolean isAssembleMonitorJudge;
    private Map<String, Boolean> useItemSelectedMap;
    /**
     * itemId gets no default and stays null until set.
     */
    private String itemId;

    public DigicamePrintConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        isEnhanceAllowed = nvl(isEnhanceAllowed, false);
        isAssembleMonitorJudge = nvl(isAssembleMonitorJudge, true);
        useItemSelectedMap = nvlGet(useItemSelectedMap, () -> new HashMap<>());
    }
}
