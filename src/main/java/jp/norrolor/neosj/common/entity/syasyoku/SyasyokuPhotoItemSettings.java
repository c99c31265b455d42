/*
 * Holds a frame's on-screen dimensions, with Lombok generating the accessors, and derives the
 * photo area inside the border.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import lombok.Data;

@Data
public class SyasyokuPhotoItemSettings {
	/** 枠幅 */
	private double itemWidth;
	/** 枠高さ */
	private double itemHeight;
	/** 枠パターンの枠幅 */
	private double frameWidth;
	/** 画面の写植枠とオリジナルのリクエスト枠の倍率 */
	private double scaleRate;

	/**
	 * The border is on both sides: 300 − 2×10 = 280.
	 */
	public double getPhotoWidth() {

		return itemWidth - frameWidth * 2;
	}
	public double getPhotoHeight() {

		return itemHeight - frameWidth * 2;
	}
}
