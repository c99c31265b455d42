/*
 * Row for an ordered photo that adds a date, a sample number and the count of linked absentee
 * photos to the columns inherited from PhotoTableProperty. The constructor fills these from the
 * OrderPhotoInfo. The properties are not bound to the entity, so after an edit refresh rewrites
 * them, along with the inherited name, from the same photoInfo.
 */
package jp.norrolor.neosj.feature.tableView;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;

public class OrderPhotoTableProperty extends PhotoTableProperty<OrderPhotoInfo> {
    private StringProperty date;
    private StringProperty sampleNo;
    private IntegerProperty absenteeNumber;

    /**
     * コンストラクタです。
     * 
     * @param photoInfo　アップされた写真のデータです。
     * @param hasDeleteButton　取り消しボタンを持っているかどうかです。
     */
    public OrderPhotoTableProperty(OrderPhotoInfo photoInfo, boolean hasDeleteButton) {
        super(photoInfo, hasDeleteButton);

        this.sampleNo = new SimpleStringProperty(String.valueOf(photoInfo.getSampleNo()));
        // The absentee count is the size of the read-only absentee list at this moment and changes
        // only when refresh runs.
        this.absenteeNumber = new SimpleIntegerProperty(photoInfo.getReadOnlyAbsenteePhotoList().size());
        // 日付の列幅の狂い補正用に空白を入れておく
        String dateStr = "                   ";
        // A formatted date such as yyyy/MM/dd HH:mm:ss is 19 characters long; without a date the
        // blank string above is kept in its place.
        if (photoInfo.getDate() != null) {
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            dateStr = photoInfo.getDate().format(dateTimeFormatter);
        }

        this.date = new SimpleStringProperty(dateStr);
    }

    /**
     * プロパティの値を更新します。
     * 
     * @note 編集されても更新されないため プロパティを再構築する場合にはこのメソッドを呼び出します。
     */
    @Override
    public void refresh() {
        // photoInfo and nameProperty come from PhotoTableProperty; the name is refreshed along
        // with the columns this class adds.
        this.nameProperty().set(photoInfo.getName());

        this.sampleNoProperty().set(String.valueOf(photoInfo.getSampleNo()));
        this.absenteeNumberProperty().set(photoInfo.getReadOnlyAbsenteePhotoList().size());

        // Unlike the constructor, a missing date becomes an empty string here instead of the
        // padded blank.
        String dateStr = "";
        if (photoInfo.getDate() != null) {
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            dateStr = photoInfo.getDate().format(dateTimeFormatter);
        }

        this.dateProperty().set(dateStr);
    }

    public StringProperty dateProperty() {
        return date;
    }

    public StringProperty sampleNoProperty() {
        return sampleNo;
    }

    public IntegerProperty absenteeNumberProperty() {
        return absenteeNumber;
    }

    /**
     * These getters return the current display values, so the sample number comes back as the text
     * made by String.valueOf.
     */
    public String getDate() {
        return this.dateProperty().getValue();
    }

    public String getSampleNo() {
        return this.sampleNoProperty().getValue();
    }

    public Integer getAbsenteeNumber() {
        return this.absenteeNumberProperty().getValue();
    }

}
