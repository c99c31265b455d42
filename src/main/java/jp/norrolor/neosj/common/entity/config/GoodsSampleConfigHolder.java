/*
 * Returns the GoodsSampleConfig for a PhotoType; shown implementations return null otherwise.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.order.PhotoType;

/**
 * 適切な商品サンプル設定を返すホルダー
 */
public interface GoodsSampleConfigHolder {
    GoodsSampleConfig getGoodsSampleConfig(PhotoType target);
}
