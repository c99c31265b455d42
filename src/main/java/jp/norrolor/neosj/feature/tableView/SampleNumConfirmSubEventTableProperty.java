/*
 * Presents one shooting day as a row of the start and end sample number screen, or, through the
 * PhotoType constructor, the header row of that table. A data row shows an editable start number
 * seeded from the day's minimum sample number and a read-only end number taken from its maximum.
 * Callers read or overwrite the typed start number through getStartSampleNo and setStartSampleNo
 * and record a duplicate check result in isDuplicate.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 *
 * 開始、終了見本番号指定画面における撮影日のテーブルプレゼンテーションクラス
 * <p>
 * SubEventTablePropertyを継承する。
 * </p>
 */
public class SampleNumConfirmSubEventTableProperty extends SubEventTableProperty{

    /** 開始見本番号を入力するテキストフィールドを表すオブジェクトプロパティ */
    private ObjectProperty<Node> startSampleNo;
    /** 終了見本番号を表す文字列プロパティ */
    private StringProperty endSampleNo;
    /** 開始見本番号を入力するテキストフィールド */
    private TextField startSampleNoTextField;
    /** 入力した開始見本番号が重複していたらtrue */
    @Setter @Getter
    private boolean isDuplicate;

    /**
     * 各種プロパティを生成する。
     *
     * @param subEvent 撮影日を表すモデルオブジェクト
     * @throws NullPointerException 引数subEventがnullの場合
     */
    public SampleNumConfirmSubEventTableProperty(@NonNull SubEvent subEvent){
        super(subEvent, false);
        // The text field reads the inherited subEvent, so it can only be built after the super
        // call has stored it.
        startSampleNoTextField = generateStartSampleNoTextField();
        startSampleNo = new SimpleObjectProperty<Node>(startSampleNoTextField);
        endSampleNo = new SimpleStringProperty(
                String.valueOf(subEvent.getMaxSampleNumber()));
    }

    /**
     * 開始見本番号を入力するテキストフィールドを生成する。
     *
     * @return 生成したテキストフィールド
     */
    private TextField generateStartSampleNoTextField() {
        TextField textField = new TextField(String.valueOf(subEvent.getMinSampleNumber()));
        textField.setAlignment(Pos.CENTER_RIGHT);
        return textField;
    }

    /**
     * ヘッダー用のプロパティを生成する
     *
     * @param photoType 画像タイプ
     */
    public SampleNumConfirmSubEventTableProperty(PhotoType photoType) {
        // A header row has no start text field, so getStartSampleNo, setStartSampleNo and
        // getStartSampleNoTextField are meant for data rows only; getStartSampleNo throws
        // NullPointerException on a header row.
        super(photoType);
        // Header cells hold column titles instead of values; the start column title is a plain
        // Label because that column holds Node values.
        photoNumber = new SimpleStringProperty("枚数");
        startSampleNo = new SimpleObjectProperty<Node>(new Label("開始見本番号"));
        endSampleNo = new SimpleStringProperty("終了番号");
    }

    /**
     * プロパティsubEventに設定されたモデルオブジェクトを基に
     * 各プロパティの値を更新する。
     */
    @Override
    public void refresh() {
        // subEventがない場合は更新しない
        if (subEvent == null) {
            return;
        }
        // Only the name and end number are re-read; the start text field is not touched, so a
        // number the user typed survives a refresh.
        nameProperty().set(subEvent.getName());
        endSampleNo.setValue(String.valueOf(subEvent.getMaxSampleNumber()));
    }

    /**
     * 開始見本番号テキストフィールドプロパティを取得する。
     *
     * @return　開始見本番号テキストフィールドを表すプロパティ
     */
    public ObjectProperty<Node> startSampleNoProperty() {
        return startSampleNo;
    }

    /**
     * 終了見本番号プロパティを取得する。
     *
     * @return　終了見本番号を表すプロパティ
     */
    public StringProperty endSampleNoProperty() {
        return endSampleNo;
    }

    /**
     * テキストフィールドに表示されている開始見本番号を取得する。
     *
     * @return 開始見本番号
     */
    public String getStartSampleNo() {
        return startSampleNoTextField.getText();
    }

    /**
     * テキストフィールドに開始見本番号を表示する。
     *
     * @param sampleNo 開始見本番号
     */
    public void setStartSampleNo(String sampleNo) {
        startSampleNoTextField.setText(sampleNo);
    }

    /**
     * 開始見本番号を表示するテキストフィールドを取得する。
     *
     * @return 開始見本番号のテキストフィールド
     */
    public TextField getStartSampleNoTextField() {
        return startSampleNoTextField;
    }
}
