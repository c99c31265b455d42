/*
 * Wraps a JavaFX TableView of photo rows and adds, removes, finds, reorders, refreshes and selects
 * rows by the photo info object each row holds. Rows are matched by reference identity of that
 * info object, except in getProperty(File), which compares files with equals. The selected photo
 * info is a separate field set by callers and is not synced with the table's own selection model.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.feature.tableView.PhotoTableProperty;

public class PhotoTableViewService<T extends PhotoTableProperty<V>, V extends AbstractPhotoInfo> {
    private TableView<T> photoTableView;
    private V selectedPhotoInfo;

    public PhotoTableViewService(TableView<T> photoTableView) {
        this.photoTableView = photoTableView;
    }

    public void addRow(T property) {
        photoTableView.getItems().add(property);
    }

    /**
     * Removes only the first row whose info is this same instance. Rows holding an equal but
     * distinct info object stay in the table.
     */
    public void removeRow(V photoInfo) {
        for (Iterator<T> it = photoTableView.getItems().iterator(); it.hasNext();) {
            final T property = it.next();
            if(property.getPhotoInfo() == photoInfo) {
                it.remove();
                break;
            }
        }
    }

    public List<T> getAllPropertyList() {
        // Returns a live filtered view of the table items that skips null entries, so later
        // changes to the table show through it.
        return (List<T>)photoTableView.getItems().filtered((p) -> p != null);
    }

    public void clear() {
        photoTableView.getItems().clear();
    }

    /**
     * Changes only the table's selection model; selectedPhotoInfo is left as it was.
     */
    public void select(V photoInfo) {
        for(T property : getAllPropertyList()) {
            if(property.getPhotoInfo() == photoInfo) {
                photoTableView.getSelectionModel().select(property);
                break;
            }
        }
    }

    public void moveIndex(int fromIndex, int toIndex) {
        ListUtils.moveIndex(photoTableView.getItems(), fromIndex, toIndex);
    }

    public V getPhotoInfo(int index) {
        return photoTableView.getItems().get(index).getPhotoInfo();
    }

    public T getProperty(V photoInfo) {
        for(T property : getAllPropertyList()) {
            if(property.getPhotoInfo() == photoInfo) {
                return property;
            }
        }

        return null;
    }

    public T getProperty(File file) {
        for(T property : photoTableView.getItems()) {
            if(property.getPhotoInfo().getOrigFile().equals(file)) {
                return property;
            }
        }

        return null;
    }

    public void refresh(File file) {
        List<T> list = getAllPropertyList();
        for(T property : list) {
            // Compares the File by reference, so only rows holding this very File instance are
            // refreshed. getProperty(File) instead uses equals.
            if (property.getPhotoInfo().getOrigFile() == file) {
                property.refresh();
            }
        }
    }

    public int getSize() {
        return photoTableView.getItems().size();
    }

    public boolean isSelected(V photoInfo) {
        return selectedPhotoInfo == photoInfo;
    }

    public boolean isAnySelected() {
        return selectedPhotoInfo != null;
    }

    public TableView<T> getPhotoTableView() {
        return photoTableView;
    }

    public V getSelectedPhotoInfo() {
        return selectedPhotoInfo;
    }

    public void setSelectedPhotoInfo(V selectedPhotoInfo) {
        this.selectedPhotoInfo = selectedPhotoInfo;
    }
}
