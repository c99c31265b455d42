/*
 * Holds the settings for one item size: item code, face size, top offset, tag id, sheet and copy
 * counts, and four boolean flags. fillNonNullFields sets nothing, so the String and Integer fields
 * stay null until they are assigned.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ShomeiSizeSetting implements DatFileEntity, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * ヨミコード
	 */
	private String itemId;

	/**
	 * 校章の顔サイズ
	 */
	private Integer faceSize;

	/**
	 * 校章の位置
	 */
	private Integer topOffset;

	/**
	 * 印字データ番号
	 */
	private String printNumberTagId;

	/**
	 * シートの枚数
	 */
	private Integer sheetNumber;

	/**
	 * 作成枚数
	 */
	private Integer quantity;

	/**
	 * 顔サイズの数値変更
	 */
	private boolean isFaceSizeLabo;

	/**
	 * 上部オフセットの数値変更
	 */
	private boolean isTopOffsetLabo;

	/**
	 * 写命ダウンロード可能データ
	 */
	private boolean isDlCard;

	/**
	 * ダウンロード専用の商品サイズ
	 */
	private boolean isDlOnly;

	public ShomeiSizeSetting() {
		// 未設定の項目に既定値を設定
		fillNonNullFields();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fillNonNullFields() {
	}

	/**
	 * 商品サイズ別設定データの複製
	 *
	 * @return 複製した商品サイズ別設定データ
	 */
	@Override
	public ShomeiSizeSetting clone() {
		// A shallow copy gives an independent object because every field is a String, an Integer
		// or a primitive.
		try {
			// フィールドの浅いコピー
			return (ShomeiSizeSetting) super.clone();
		} catch (Exception e) {
			throw new NeosRuntimeException("商品・見本データの複製に失敗しました。", e);
		}
	}
}
