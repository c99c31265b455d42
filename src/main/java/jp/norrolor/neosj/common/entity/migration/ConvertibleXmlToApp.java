/*
 * Contract for XML-bound enums to return their application-side equivalent value.
 */
package jp.norrolor.neosj.common.entity.migration;

public interface ConvertibleXmlToApp<T> {
    public T convert();
}
