/*
 * Finds every subtype of DatFileEntity in the listed packages and throws a RuntimeException at the
 * first one whose own serialVersionUID is missing or not 1.
 */
package jp.norrolor.neosj.tools;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import org.reflections.Reflections;

public class SerializableChecker {

    /**
     * Each package is scanned on its own and the results merged into one set, so a class found
     * under two packages is checked once.
     */
    private static final String[] TARGET_PACKAGES = {"jp.norrolor.neosj.common.entity"};

    public static void main(String[] args) {

        // パッケージからシリアライズ実装クラスを取得
        Set<Class<?>> serializableClassSet = Arrays.stream(TARGET_PACKAGES).flatMap(packageName -> {

            Reflections reflections = new Reflections(packageName);
            return reflections.getSubTypesOf(DatFileEntity.class).stream();

        }).collect(Collectors.toSet());

        // シリアライズ実装クラスのserialVersionUIDが1かを確認する
        serializableClassSet.forEach(e -> {
            try {

                // getDeclaredField sees only fields declared on this class, so one inherited from
                // a superclass still raises NoSuchFieldException.
                Field serialVersionUIDField = e.getDeclaredField("serialVersionUID");
                serialVersionUIDField.setAccessible(true);
                // The null receiver fits a static field; an int value would be widened to long.
                long serialVersionUID = serialVersionUIDField.getLong(null);

                // The set has no fixed order, so when several classes fail, which one is reported
                // can vary.
                if (serialVersionUID != 1) {
                    throw new RuntimeException("serialVersionUID が 1 ではないクラスがいます。" + e.getName());
                }

            } catch (NoSuchFieldException ex) {
                throw new RuntimeException("serialVersionUID が実装されていないクラスがいます。" + e.getName(), ex);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException("serialVersionUIDのチェック中に想定外のエラーが発生しました。", ex);
            }

        });

    }
}
