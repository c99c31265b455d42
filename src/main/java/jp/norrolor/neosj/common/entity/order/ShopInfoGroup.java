/*
 * Holds a shop's details as a DatFileEntity and formats its postal code and address for display.
 * fillNonNullFields does nothing, so any field may stay null, and the formatters check for that.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.StringJoiner;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ShopInfoGroup implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** 店舗ID */
    private String id;
    /** 店舗名 */
    private String shopName;
    /** 店舗郵便番号 */
    private String shopZip;
    /** 店舗住所1 */
    private String shopAddress1;
    /** 店舗住所2 */
    private String shopAddress2;
    /** 店舗住所3 */
    private String shopAddress3;
    /** ネット注文使用 */
    private Integer webUseFlg;
    /** ネットSale */
    private Integer webSale;
    /** アクセス使用 */
    private Integer accessUseFlg;
    /** 公開期間初期値開始日 */
    private Integer publicPeriodDefaultStartDay;

    @Override
    public void fillNonNullFields() {
    }

    public String getHyphenZipCode() {
        if (shopZip == null) {
            return "";
        } else {
            // Inserts a hyphen after the first three of seven consecutive digits, so 1234567
            // becomes 123-4567; text without such a run passes through unchanged.
            return shopZip.replaceAll("([0-9]{3})([0-9]{4})", "$1-$2");
        }
    }

    /**
     * Joins only the non-null parts with newlines, so with zip 1234567 and only shopAddress1 set
     * it yields two lines, 〒123-4567 and the address; with every part null it returns an empty
     * string.
     */
    public String getLineBreakFullAddress() {
        StringJoiner joiner = new StringJoiner("\n");
        if (shopZip != null) {
            joiner.add("〒" + getHyphenZipCode());
        }
        if (shopAddress1 != null) {
            joiner.add(shopAddress1);
        }
        if (shopAddress2 != null) {
            joiner.add(shopAddress2);
        }
        if (shopAddress3 != null) {
            joiner.add(shopAddress3);
        }
        return joiner.toString();
    }

}
