/*
 * Print type filter; GoodsSampleConfig defaults it to ONLY_SILVER_HALIDE.
 */
package jp.norrolor.neosj.common.entity.config;

public enum PrintTypeSelection {
    ALL,
    ONLY_SILVER_HALIDE,
    ONLY_PRINTER
}
