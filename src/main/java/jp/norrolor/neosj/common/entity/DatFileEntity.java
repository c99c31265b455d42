package jp.norrolor.neosj.common.entity;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * dat ファイルに保存するクラスの基底インターフェース。
 * 値の null 対応が必要な場合は
 * Lombok の @NonNull アノテーションを使用する。
 * その上で、インスタンスが生成された際に、
 * null であるフィールドの値を fillNonNullFields メソッドで補完する。
 * このインターフェースを実装したクラスのインスタンスは、
 * Java のオブジェクトシリアライズを使ってファイルに保存できるようになる。
 */
public interface DatFileEntity extends Serializable {

  /**
   * null であるフィールドにデフォルト値を設定する。
   */
  void fillNonNullFields();

  /**
   * オブジェクトが null の場合にデフォルトのオブジェクトを返す。
   * Objects.requireNonNullElse の結果を返す。
   *
   * @param obj        オブジェクト
   * @param defaultObj デフォルトオブジェクト
   * @return オブジェクトが null の場合はデフォルトオブジェクト、
   * 　　　 それ以外は オブジェクト
   * @param <T> 任意の型
   */
  default <T> T nvl(T obj, T defaultObj) {
    // Throws NullPointerException when both arguments are null, so the default must be non-null.
    return Objects.requireNonNullElse(obj, defaultObj);
  }

  /**
   * オブジェクトが null の場合にデフォルトのオブジェクトを返す。
   * Objects.requireNonNullElseGet の結果を返す。
   *
   * @param obj        オブジェクト
   * @param supplier   生成関数
   * @return オブジェクトが null の場合は生成関数から生成されたオブジェクト、
   * 　　　 それ以外は オブジェクト
   * @param <T> 任意の型
   */
  default <T> T nvlGet(T obj, Supplier<? extends T> supplier) {
    // The supplier runs only when obj is null; a null supplier or a null result throws
    // NullPointerException.
    return Objects.requireNonNullElseGet(obj, supplier);
  }
}
