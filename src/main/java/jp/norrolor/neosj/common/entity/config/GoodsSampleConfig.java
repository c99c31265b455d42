/*
 * Holds the goods sample settings that GroupPhotoConfig and OmakaseConfig hand out per photo type,
 * with Lombok @Data generating accessors, equals and hashCode. The constructor runs
 * fillNonNullFields, which passes each defaulted field through nvl or nvlGet, so a new instance
 * starts with defaults and only itemId stays null.
 */
package jp.norrolor.neosj.common.entity.config;

import java.util.HashMap;
import java.util.Map;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class GoodsSampleConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /**
     * These boxed Booleans get Lombok accessors such as getIsAssembleSyasyoku, not
     * isAssembleSyasyoku.
     */
    private Boolean isAssembleSyasyoku;
    private Boolean isAssembleTrimming;
    private Boolean isAssembleMonitorJudge;
    private Map<String, Boolean> useItemSelectedMap;
    private String itemId;
    private AbsenteeFrame absenteeFrame;
    private AbsenteePosition absenteePosition;
    private DisplaySampleType displaySampleType;
    private PrintTypeSelection printTypeSelection;
    private Map<String, Boolean> useSampleBackgroundColorSelectedMap;
    private Map<String, Boolean> useSampleItemSelectedMap;

    /**
     * 商品サブイベントをわけるかどうか
     */
    private boolean isPagingBySubEvent;

    public GoodsSampleConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        isAssembleSyasyoku = nvl(isAssembleSyasyoku, true);
        isAssembleTrimming = nvl(isAssembleTrimming, true);
        isAssembleMonitorJudge = nvl(isAssembleMonitorJudge, true);
        // nvlGet takes a supplier, so each map default is its own HashMap built in a lambda, not
        // one instance shared across fields.
        useItemSelectedMap = nvlGet(useItemSelectedMap, () -> new HashMap<>());
        absenteeFrame = nvl(absenteeFrame, AbsenteeFrame.SQUARE);
        absenteePosition = nvl(absenteePosition, AbsenteePosition.RIGHT_TO_LEFT);
        displaySampleType = nvl(displaySampleType, DisplaySampleType.IMPOSITION);
        printTypeSelection = nvl(printTypeSelection, PrintTypeSelection.ONLY_SILVER_HALIDE);
        useSampleBackgroundColorSelectedMap = nvlGet(useSampleBackgroundColorSelectedMap, () -> new HashMap<>());
        useSampleItemSelectedMap = nvlGet(useSampleItemSelectedMap, () -> new HashMap<>());
        isPagingBySubEvent = nvl(isPagingBySubEvent, false);
    }
}
