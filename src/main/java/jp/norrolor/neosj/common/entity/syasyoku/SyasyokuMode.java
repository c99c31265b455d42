/*
 * Lists the three SyasyokuMode values, each pairing a numeric code with a display name, and lets
 * callers list those names or look a mode up by its name.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 写植モード
 *
 */
public enum SyasyokuMode {
	THREE_LINES_MODE(1, "３行写植モード"),
	FREEDOM_MODE(2, "自由写植モード"),
	IMAGE_MODE(3, "画像写植モード");;

	public static List<String> getNameList() {
		return Stream.of(values()).map(m -> m.getName()).collect(Collectors.toList());
	}

	public static SyasyokuMode getByName(String name) {
		// Matches the display name exactly and case-sensitively. It returns null rather than
		// throwing when nothing matches, including for a null name.
		return Stream.of(values()).filter(m -> m.getName().equals(name)).findFirst().orElse(null);
	}

	/** コード */
	private final int code;
	/** 説明 */
	private final String name;

	private SyasyokuMode(int code, String name){
		this.code = code;
		this.name = name;
	}

	public int getCode(){
		return code;
	}

	public String getName(){
		return name;
	}
}
