/*
 * Holds the options for certificate-photo orders as a data-file entity: six Boolean flags, margin
 * and school-badge trimming types, a name-tag selection map and the download period. The
 * constructor runs fillNonNullFields, which pairs every field except itemsNameTagId with a
 * default, so a new instance carries those values. The same method can be called again after
 * loading to fill fields left null.
 */
package jp.norrolor.neosj.common.entity.config;

import java.util.HashMap;
import java.util.Map;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiDownloadableDays;

import lombok.Data;
import lombok.NonNull;

@Data
public class ShomeiConfig implements DatFileEntity {
	
	//==================================================
	// serialVersionUID
	//==================================================
	private static final long serialVersionUID = 1L;
	
	//==================================================
	// フィールド
	//==================================================
	
	/**
	 * データCD作成
	 */
	private Boolean isCreateDataDisc;
	
	/**
	 * 割印貼り付け
	 */
	private Boolean isSealPasting;
	
	/**
	 * パンチ穴あけ
	 */
	private Boolean isPunching;
	
	/**
	 * ファイル名表示
	 */
	private Boolean isFileNamePrint;
	
	/**
	 * 組写真裏面あり
	 */
	private Boolean isClassCardPrint;
	
	/**
	 * 組写真トリミング
	 */
	private Boolean isAssembleTrimming;

	/**
	 * フチトリ
	 */
	private MarginTrimmingType marginTrimmingType;
	
	/**
	 * 校章トリミング
	 */
	private SchoolBadgeTrimmingType schoolBadgeTrimmingType;
	
	/**
	 * 記名タグ台紙の選択マップ
	 */
	private Map<String, Boolean> itemsNameTagIdSelectedMap;
	
	/**
	 * 記名タグID
	 */
	private String itemsNameTagId;
	
	/**
	 * 証明書ダウンロード可能期間
	 */
	@NonNull
	private ShomeiDownloadableDays shomeiDownloadableDays;
	
	//==================================================
	// コンストラクタ
	//==================================================
	public ShomeiConfig() {
		fillNonNullFields();
	}

	//==================================================
	// メソッド
	//==================================================
	@Override
	public void fillNonNullFields() {
		// Data disc creation is the only flag with a false default; the other five flags default
		// to true.
		isCreateDataDisc = nvl(isCreateDataDisc, false);
		isSealPasting = nvl(isSealPasting, true);
		isPunching = nvl(isPunching, true);
		isFileNamePrint = nvl(isFileNamePrint, true);
		isClassCardPrint = nvl(isClassCardPrint, true);
		isAssembleTrimming = nvl(isAssembleTrimming, true);
		marginTrimmingType = nvl(marginTrimmingType, MarginTrimmingType.NO_MARGIN);
		schoolBadgeTrimmingType = nvl(schoolBadgeTrimmingType, SchoolBadgeTrimmingType.FACE_SIZE);
		// A supplier is passed, so each instance receives its own new HashMap rather than one
		// shared map.
		itemsNameTagIdSelectedMap = nvlGet(itemsNameTagIdSelectedMap, () -> new HashMap<>());
		shomeiDownloadableDays = nvl(shomeiDownloadableDays, ShomeiDownloadableDays.DAYS_120);
	}
	
}
