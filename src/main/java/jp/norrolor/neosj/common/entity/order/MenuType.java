/*
 * Order menus, each carrying a full name, a short label name, a service category code and a sample
 * service category code; predicates test for one menu or for fixed groups of menus, and anyMatch
 * tests membership in any given set.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.Arrays;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * 注文メニュー
 */
@RequiredArgsConstructor
public enum MenuType {

	//name, labelName, serviceCategory, SampleServiceCategory
	SNAPSNAP		("スナップスナップ", "スナスナ", "jp0447", "jp0159"),
	/**
	 * SNAPSNAP and SNAPPARK share one service category code, and every menu uses the same sample
	 * service category.
	 */
	SNAPPARK		("スナップパーク", "スナパー", "jp0447", "jp0159"),
	GROUP_PHOTO		("集合写真", "集合写真", "jp0169", "jp0159"),
	SHOMEI			("証明写真", "証明写真", "jp0162", "jp0159"),
	DIGICAME_PRINT	("デジプリ", "デジプリ", "jp0229", "jp0159"),
	OMAKASE			("おまかせ君 with EPG", "おまかせ", "jp0157", "jp0159"),
	QUICK_UPLOAD	("クイック", "クイック", "jp0538", "jp0159"),
	;

    public boolean isSnapSnap() {
		return SNAPSNAP == this;
	}

    public boolean isSnapPark() {
		return SNAPPARK == this;
	}

    public boolean isGroupPhoto() {
		return GROUP_PHOTO == this;
	}

    public boolean isShomei() {
		return SHOMEI == this;
	}

    public boolean isDigicamePrint() {
		return DIGICAME_PRINT == this;
	}
    
    public boolean isOmakase() {
		return OMAKASE == this;
	}
    
    public boolean isQuickUpload() {
		return QUICK_UPLOAD == this;
	}
    
    public boolean isSnaSeries() {
    	return SNAPSNAP == this || SNAPPARK == this;
    }
    
    public boolean isSnaOmakaseSeries() {
    	return SNAPSNAP == this || SNAPPARK == this || OMAKASE == this;
    }
    
    public boolean isEventMenu() {
		return SNAPSNAP == this || SNAPPARK == this || QUICK_UPLOAD == this;
	}
    
    /**
     * Returns false when called with no arguments, since an empty stream has no match.
     */
    public boolean anyMatch(MenuType... menuTypes) {
    	return Arrays.stream(menuTypes).
    			anyMatch(menuType -> this == menuType);
    }

	/**
	 * Lombok builds the constructor from these final fields in declaration order, so the constant
	 * arguments must keep this same order.
	 */
	@Getter private final String name;
	@Getter private final String labelName;
	@Getter private final String serviceCategory;
	@Getter private final String sampleServiceCategory;
	
}
