/*
 * Holds separate GoodsSampleConfig settings for snap and group photos and hands out the matching
 * one by photo type. The constructor calls fillNonNullFields, which creates either nested config
 * that is missing and then fills the nested fields of both.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;

import lombok.Data;

@Data
public class SnaSeriesConfig implements DatFileEntity, GoodsSampleConfigHolder {
	

	//==================================================
	// serialVersionUID
	//==================================================
	private static final long serialVersionUID = 1L;

	//==================================================
	// フィールド
	//==================================================
	
	/**
	 * スナップの商品個別設定
	 */
	private GoodsSampleConfig snapConfig;
	
	/**
	 * グループの商品個別設定
	 */
	private GoodsSampleConfig groupConfig;
	
	//==================================================
	// コンストラクタ
	//==================================================
	
	public SnaSeriesConfig() {
		fillNonNullFields();
	}
	
	//==================================================
	// オーバーライドメソッド
	//==================================================
	@Override
	public void fillNonNullFields() {
		snapConfig = nvlGet(snapConfig, () -> new GoodsSampleConfig());
		groupConfig = nvlGet(groupConfig, () -> new GoodsSampleConfig());
		
		// Runs after the two assignments above, so both nested configs are present before their
		// own fields are filled.
		snapConfig.fillNonNullFields();
		groupConfig.fillNonNullFields();
	}
	
	@Override
	public GoodsSampleConfig getGoodsSampleConfig(PhotoType photoType) {
		if (photoType.isSnap()) {
			return snapConfig;
		} else if (photoType.isGroup()) {
			return groupConfig;
		} else {
			// Returned for a photo type that is neither snap nor group, so callers must check the
			// result.
			return null;
		}
	}
}
