/*
 * Manages a sub-event TableView whose rows mix data rows with grouping header rows. Headers group
 * by photo type and, in the middle-category mode, also by middle category. Each header's toggle
 * button collapses its group: the group's rows move from the table into a stash map, keyed by
 * photo type or by the middle category's identity hash, and return right after the header on the
 * next toggle. Index lookups and inserts see only the visible items, so addRow first restores any
 * stash for the new row's groups, while getAllPropertyList rebuilds the full list including
 * stashed rows. The selected row is a field set by callers, and the service reapplies it to the
 * table selection after restoring rows.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.feature.tableView.SubEventTableProperty;

public class SubEventTableViewService<T extends SubEventTableProperty> {
    private TableView<T> subEventTableView;
    private Map<PhotoType, List<T>> typeStashMap =
            new HashMap<>();
    private Map<Integer, List<T>> middleStashMap =
        new HashMap<>();
    /**
     * groupingType starts at GROUPING_NONE, and in that mode no header rows are added.
     */
    public static final int GROUPING_NONE = 0;
    public static final int GROUPING_BY_PHOTO_TYPE = 1;
    public static final int GROUPING_BY_MIDDLE_CATEGORY = 2;
    private int groupingType;
    private boolean isStashing;
    private T selected;

    public SubEventTableViewService(TableView<T> subEventTableView) {
        this.subEventTableView = subEventTableView;
    }

    /**
     * The header is appended at the end of the items. Its toggle stashes the photo type's rows
     * when no stash exists for that type, or restores them when one does, and sets the button's
     * toggle state to match.
     */
    public void addPhotoTypeGroupingRow(T property) {
        if(groupingType == GROUPING_NONE) return;
        final PhotoType photoType = property.getPhotoType();

        property.getToggleButton().setOnAction(e -> {
            if(typeStashMap.containsKey(photoType)) {
                unstashByPhotoType(photoType);
                property.getToggleButton().changeToggle(false);
            } else {
                stashByPhotoType(photoType);
                property.getToggleButton().changeToggle(true);
            }
        });

        subEventTableView.getItems().add(property);
    }

    /**
     * The header is inserted right after the last row of its photo type's block, so it opens a new
     * sub-group at the end of that block.
     */
    public void addMiddleGroupingRow(T property) {
        if(groupingType != GROUPING_BY_MIDDLE_CATEGORY) return;
        final MiddleCategory middleCategory = property.getMiddleCategory();

        property.getToggleButton().setOnAction(e -> {
            if(middleStashMap.containsKey(getObjectMapKey(middleCategory))) {
                unstashByMiddleCategory(middleCategory);
                property.getToggleButton().changeToggle(false);
            } else {
                stashByMiddleCategory(middleCategory);
                property.getToggleButton().changeToggle(true);
            }
        });

        subEventTableView.getItems().add(getLastIndexOfPhotoType(middleCategory.getPhotoType()) + 1, property);
    }

    /**
     * Stashes for the new row's groups are restored before the insert index is computed. This way
     * the index counts every row of the group, and the new row is not placed ahead of rows that a
     * later restore would put back above it. For example, with items [type header, a, b] and no
     * stash, getLastIndexOfPhotoType returns 2 and the row is inserted at 3.
     */
    public void addRow(T property) {
        List<T> items = subEventTableView.getItems();

        final PhotoType photoType = property.getSubEvent().getPhotoType();

        if(groupingType == GROUPING_NONE) {
            items.add(items.size(), property);

        } else if(groupingType == GROUPING_BY_PHOTO_TYPE) {
            unstashByPhotoType(photoType);
            items.add(getLastIndexOfPhotoType(photoType) + 1, property);

        } else if(groupingType == GROUPING_BY_MIDDLE_CATEGORY) {
            final MiddleCategory middleCategory = property.getSubEvent().getMiddleCategory();

            unstashByPhotoType(photoType);
            unstashByMiddleCategory(middleCategory);

            items.add(getLastIndexOfMiddleCategory(middleCategory) + 1, property);
        }
    }

    /**
     * Only the first matching middle header is removed, and the selection is reset afterwards
     * whatever was selected.
     */
    public void removeMiddleCategoryGroupingRow(MiddleCategory middleCategory) {
        for (Iterator<T> it = subEventTableView.getItems().iterator(); it.hasNext();) {
            final T property = it.next();
            if(property.isMiddleCategoryGroupingRow() && property.getMiddleCategory() == middleCategory) {
                it.remove();
                break;
            }
        }
        select(null);
    }

    /**
     * Only visible rows are searched, so a row held in a stash stays there. The selection is reset
     * when nothing was selected or when the removed sub-event was the selected one.
     */
    public void removeSubEventRow(SubEvent subEvent) {
        for (Iterator<T> it = subEventTableView.getItems().iterator(); it.hasNext();) {
            final T property = it.next();
            if(property.getSubEvent() == subEvent) {
                it.remove();
                break;
            }
        }

        if(selected == null || selected.getSubEvent() == subEvent) {
            select(null);
        }
    }

    /**
     * A middle-category header counts as a data row here, since only photo-type headers are
     * skipped.
     */
    public boolean hasDataRow() {
        for(T item : subEventTableView.getItems()) {
            if(!item.isPhotoTypeGroupingRow()) return true;
        }

        return false;
    }

    /**
     * Walks from just after the type's header up to the next photo-type header and returns the
     * index before it. With [T1 header, a, b, T2 header, c] and T1, the walk stops at 3 and
     * returns 2. When the type has no header, the walk starts at index 0.
     */
    public int getLastIndexOfPhotoType(PhotoType photoType) {
        List<T> items = subEventTableView.getItems();

        int index = getGroupingRowIndex(photoType) + 1;
        while(index < items.size()) {
            if(items.get(index).isPhotoTypeGroupingRow()) break;
            index++;
        }

        return index - 1;
    }

    /**
     * Unlike getLastIndexOfPhotoType, this walk stops at the first row for which isGroupingRow is
     * true.
     */
    public int getLastIndexOfMiddleCategory(MiddleCategory middleCategory) {
        List<T> items = subEventTableView.getItems();

        int index = getGroupingRowIndex(middleCategory) + 1;
        while(index < items.size()) {
            if(items.get(index).isGroupingRow()) break;
            index++;
        }

        return index - 1;
    }

    public List<T> getAllPropertyList() {
        List<T> ret = new ArrayList<>();
        // Each photo-type header is replaced by its stashed rows, or dropped when its type has no
        // stash, because flatMap treats a returned null as an empty stream. The second pass does
        // the same for middle-category headers, so collapsed rows reappear at their header's
        // position.
        ret.addAll(subEventTableView.getItems()
            .stream()
            .flatMap(property -> {
                if(property.isPhotoTypeGroupingRow()) {
                    if(typeStashMap.containsKey(property.getPhotoType())) {
                        return typeStashMap.get(property.getPhotoType()).stream();
                    }

                    return null;
                }

                return Stream.of(property);
            })
            .flatMap(property -> {
                if(property.isMiddleCategoryGroupingRow()) {
                    if(middleStashMap.containsKey(getObjectMapKey(property.getMiddleCategory()))) {
                        return middleStashMap.get(getObjectMapKey(property.getMiddleCategory())).stream();
                    }

                    return null;
                }

                return Stream.of(property);
            })
            .collect(Collectors.toList())
        );

        return ret;
    }

    /**
     * The scan does not stop at a match, so if several headers share the type, the last one found
     * wins. The result is -1 when there is none.
     */
    public int getGroupingRowIndex(PhotoType photoType) {
        int index = -1;

        for(T property : subEventTableView.getItems()) {
            if(property.isPhotoTypeGroupingRow()) {
                if(property.getPhotoType() == photoType) {
                    index = subEventTableView.getItems().indexOf(property);
                }
            }
        }

        return index;
    }

    /**
     * In middle-category mode this finds the first middle header for this exact category instance.
     * In other modes it finds the first grouping row whose photo type equals the category's.
     * Non-matching rows continue the loop, so the break is reached only on a match; the result is
     * -1 when there is none.
     */
    public int getGroupingRowIndex(MiddleCategory middleCategory) {
        int index = -1;

        for(T property : subEventTableView.getItems()) {
            if(groupingType == GROUPING_BY_MIDDLE_CATEGORY) {
                if(property.isMiddleCategoryGroupingRow()) {
                    if(property.getMiddleCategory() == middleCategory) {
                        index = subEventTableView.getItems().indexOf(property);
                    } else {
                        continue;
                    }

                } else {
                    continue;
                }
            } else {
                if(property.isGroupingRow()) {
                    if(property.getPhotoType() == middleCategory.getPhotoType()) {
                        index = subEventTableView.getItems().indexOf(property);
                    } else {
                        continue;
                    }

                } else {
                    continue;
                }
            }

            break;

        }

        return index;
    }

    /**
     * Rows already stashed for the type are kept, and the visible non-header rows of that type are
     * added to them. Removal happens after the scan, since removing during the for-each over items
     * would break its iterator. isStashing stays true while this runs.
     */
    private void stashByPhotoType(PhotoType photoType) {
        isStashing = true;

        List<T> items = subEventTableView.getItems();
        List<T> stashList = new ArrayList<>();

        if(typeStashMap.containsKey(photoType)) {
            stashList.addAll(typeStashMap.get(photoType));
        }

        for(T item : items) {
            if(item.isPhotoTypeGroupingRow()) continue;

            if(item.getPhotoType().equals(photoType)) stashList.add(item);
        }

        for(T stashed : stashList) {
            items.remove(stashed);
        }

        typeStashMap.put(photoType, stashList);

        isStashing = false;
    }

    /**
     * Puts the stashed rows back directly after the type's header and drops the stash. It then
     * reapplies the remembered selection, which clears the table's selection when none is
     * remembered.
     */
    private void unstashByPhotoType(PhotoType photoType) {
        if(!typeStashMap.containsKey(photoType)) return;

        subEventTableView.getItems().addAll(getGroupingRowIndex(photoType) + 1, typeStashMap.get(photoType));
        typeStashMap.remove(photoType);

        selectProperty(selected);
    }

    /**
     * Works like stashByPhotoType, but is keyed by the category's identity hash, skips every
     * grouping row and matches the category by instance.
     */
    private void stashByMiddleCategory(MiddleCategory middleCategory) {
        isStashing = true;

        List<T> items = subEventTableView.getItems();
        List<T> stashList = new ArrayList<>();

        if(middleStashMap.containsKey(getObjectMapKey(middleCategory))) {
            stashList.addAll(middleStashMap.get(getObjectMapKey(middleCategory)));
        }

        for(T item : items) {
            if(item.isGroupingRow()) continue;

            if(item.getMiddleCategory() == middleCategory) stashList.add(item);
        }

        for(T stashed : stashList) {
            items.remove(stashed);
        }

        middleStashMap.put(getObjectMapKey(middleCategory), stashList);

        isStashing = false;
    }

    /**
     * Reselects by the remembered sub-event only when one exists. Unlike the photo-type case, an
     * empty selection is left as is.
     */
    private void unstashByMiddleCategory(MiddleCategory middleCategory) {
        if(!middleStashMap.containsKey(getObjectMapKey(middleCategory))) return;

        subEventTableView.getItems().addAll(getGroupingRowIndex(middleCategory) + 1, middleStashMap.get(getObjectMapKey(middleCategory)));
        middleStashMap.remove(getObjectMapKey(middleCategory));

        if(selected != null) {
            select(selected.getSubEvent());
        }
    }

    public SubEvent getSelectedSubEvent() {
        return selected == null ? null : selected.getSubEvent();
    }

    /**
     * Empties the table and both stashes; groupingType and the selected field are kept.
     */
    public void clear() {
        subEventTableView.getItems().clear();
        typeStashMap.clear();
        middleStashMap.clear();
    }

    /**
     * Searches visible rows only. With null, it selects the first row whose sub-event is null, or
     * clears the selection when there is no such row. The selected field is not changed.
     */
    public void select(SubEvent subEvent) {
        selectProperty(subEventTableView.getItems().stream().filter(p -> p.getSubEvent() == subEvent).findFirst().orElse(null));
    }

    /**
     * Acts on the table's selection model only; callers keep the selected field in step through
     * setSelected.
     */
    public void selectProperty(T property) {
        if(property == null) {
            subEventTableView.getSelectionModel().clearSelection();
        }

        subEventTableView.getSelectionModel().select(property);
    }

    /**
     * Goes through getAllPropertyList, so rows held in a stash are refreshed too.
     * refreshMiddleCategoryRow, by contrast, visits only visible headers.
     */
    public void refresh(SubEvent subEvent) {
        for(T property : getAllPropertyList()) {
            if(property.getSubEvent() == subEvent) {
                property.refresh();
            }
        }
    }

    public void refreshMiddleCategoryRow(MiddleCategory middleCategory) {
        for(T property : subEventTableView.getItems()) {
            if(property.isMiddleCategoryGroupingRow() && property.getMiddleCategory() == middleCategory) {
                property.refresh();
            }
        }
    }

    public void moveIndex(int fromIndex, int toIndex) {
        ListUtils.moveIndex(subEventTableView.getItems(), fromIndex, toIndex);
    }

    public SubEvent getSubEvent(int index) {
        return subEventTableView.getItems().get(index).getSubEvent();
    }

    /**
     * When the index points at a photo-type header, the next row is read instead, so index + 1
     * must exist.
     */
    public MiddleCategory getMiddleCategoryOf(int index) {
        T item = subEventTableView.getItems().get(index);
        if(item.isPhotoTypeGroupingRow()) item = subEventTableView.getItems().get(index + 1);

        return item.getMiddleCategory();
    }

    public boolean isSelected(SubEvent subEvent) {
        // With nothing selected, only a null sub-event counts as selected.
        if(selected == null) return subEvent == null;

        return selected.getSubEvent() == subEvent;
    }

    public boolean isAnySelected() {
        return selected != null;
    }

    // インスタンスの同一性で区別するため identityHashCode をキーにする
    private Integer getObjectMapKey(Object object) {
        return System.identityHashCode(object);
    }

    public int getGroupingType() {
        return groupingType;
    }

    public void setGroupingType(int groupingType) {
        this.groupingType = groupingType;
    }

    public boolean isStashing() {
        return isStashing;
    }

    public void setStashing(boolean isStashing) {
        this.isStashing = isStashing;
    }

    public T getSelected() {
        return selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }
}
