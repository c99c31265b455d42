/*
 * Order categories, each holding a two-digit code string read through getCode.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * オーダー区分
 */
public enum OrderCategory {
    
    NORMAL_DATA("10"),
    COMPLETE_DATA("20"),
    ;
    
    private String code;
    
    public String getCode() {
        return code;
    }
    
    OrderCategory(String code) {
        this.code = code;
    }
    
}
