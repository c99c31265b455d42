package jp.norrolor.neosj.common.util;

import java.util.List;

/**
 * リストの操作を行う。
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * 要素を指定の位置に移動する。移動後、要素は toIndex の位置にある。<br>
     * 一時的にも要素が重複しないよう、取り出してから挿入する(シーングラフの子ノードのリストにも使えるようにするため)。
     * @param list リスト
     * @param fromIndex 移動元の位置
     * @param toIndex 移動先の位置
     */
    public static <T> void moveIndex(List<T> list, int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }
        T element = list.remove(fromIndex);
        list.add(toIndex, element);
    }
}
