/*
 * Installs a column resize policy on a TableView in which one chosen column absorbs whatever width
 * the other visible columns leave free, and is then pinned so the user cannot drag it. Setup
 * estimates each top-level column's width from its header and cell contents, stores the chosen
 * column's content minimum in that column's properties map, re-estimates and re-fits whenever the
 * item list changes, and adds a header filter that re-runs the policy on a border double-click.
 * resizeSpecifyColumn is the shared fill step used by the policy callback, the item listener and
 * the double-click handler.
 */
package jp.norrolor.neosj.feature.tableView;

import java.util.Optional;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.AccessibleAttribute;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.NestedTableColumnHeader;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

import jp.norrolor.neosj.common.ui.node.ImageButton;

/**
 *
 * TableView コンポーネントのリサイズ時の制御クラス
 *
 */
public class ResizePolicy {

    /** 内容から算出した指定カラムの最小幅を保持するプロパティのキー */
    private static final String CONTENT_MIN_WIDTH_KEY = ResizePolicy.class.getName() + ".contentMinWidth";

    /**
     * TableView の最終列の幅を自動的に調整する。
     * <p>
     * TableView の width と、指定カラムを除く他カラムの幅を考慮して、
     * 指定カラムの幅を調整する。<br>
     * また、指定カラムの幅は変更禁止とする。<br>
     * 必要に応じて水平スクロールバーの表示を許可する。
     * </p>
     *
     * @param <S>
     * @param table
     */
    public static <S> void setLastColumnResizePolicy(TableView<S> table) {
        // The table must already have at least one column; the last top-level column becomes the
        // one that fills the remaining width.
        setSpecifyColumnResizePolicy(table, table.getColumns().get(table.getColumns().size() -1));
    }

    /**
     * 横幅を変更する列を指定し、そのカラムの幅を自動的に調整する。
     * <p>
     * TableView の width と、指定カラムを除く他カラムの幅を考慮して、
     * 指定カラムの幅を調整する。<br>
     * また、指定カラムの幅は変更禁止とする。<br>
     * 必要に応じて水平スクロールバーの表示を許可する。
     * </p>
     *
     * @param <S>
     * @param <T>
     * @param table
     * @param resizeColumn
     */
    public static <S, T> void setSpecifyColumnResizePolicy(TableView<S> table, TableColumn<S, T> resizeColumn) {
        // Horizontal scrolling is allowed by default, so the fill column is not shrunk below its
        // content width.
        setSpecifyColumnResizePolicy(table, resizeColumn, true);
    }

    /**
     * 横幅を変更する列を指定し、そのカラムの幅を自動的に調整する。
     * <p>
     * TableView の width と、指定カラムを除く他カラムの幅を考慮して、
     * 指定カラムの幅を調整する。<br>
     * また、指定カラムの幅は変更禁止とする。<br>
     * 指定カラムを変更したとき、スクロールバーが必要になる場合、
     * 引数 hasHScroll を true に指定することによって、
     * 水平スクロールバーの表示を許可する。
     * </p>
     *
     * @param <S>
     * @param <T>
     * @param table
     * @param resizeColumn
     * @param hasHScroll 水平スクロールバーの表示を許可する場合はtrue
     */
    public static <S, T> void setSpecifyColumnResizePolicy(TableView<S> table, TableColumn<S, T> resizeColumn, boolean hasHScroll) {

        table.setColumnResizePolicy(prop -> { // サイズ変更時の処理を記述

            // テーブルの幅が負の場合はリサイズしない
            if (prop.getTable().getWidth() < 0) {
                return false;
            }
            // The dragged column's delta is applied first, so the fill step below sees that
            // column's new pref width when it sums the others.
            resizeTargetColumn(prop); // リサイズ対象列に関する幅情報を自動調整
            // 指定カラムの幅をを自動調整
            resizeSpecifyColumn(prop, resizeColumn, hasHScroll);
            return true;
        });

        // Only changes to the list returned by getItems at this moment are observed.
        table.getItems().addListener(new ListChangeListener<Object>() {
            @Override
            public void onChanged(Change<? extends Object> c) {
                calcColumnsWidth(table, resizeColumn);
                // Widths are re-estimated right away, but the fill step is deferred with runLater;
                // the zero delta means only the chosen column is recomputed.
                Platform.runLater(()
                        -> {
                    TableView.ResizeFeatures<S> prop = new TableView.ResizeFeatures<>(
                            table, resizeColumn, 0d);
                    resizeSpecifyColumn(prop, resizeColumn,
                            hasHScroll);
                });
            }
        });
        // TableViewの各カラムの幅を計算する。
        calcColumnsWidth(table, resizeColumn);

        addResizeBorderDoubleClickedEvent(table, resizeColumn);
    }

    /**
     * コンテンツの内容を考慮し、指定 Table の各カラムの幅を計算する。
     *
     * @param <S>
     * @param <T>
     * @param table
     * @param resizeColumn
     */
    private static <S, T> void calcColumnsWidth(TableView<S> table, TableColumn<S, T> resizeColumn) {
        double max, calcwidth;

        for (TableColumn<S, ?> column : table.getColumns()) {
            // Each column starts from its header text plus header graphic, and each non-null cell
            // can only raise that width.
            max = calcCellWidth(column.getText()) + calcCellWidth(column.getGraphic());
            for (int i = 0; i < table.getItems().size(); i++) {

                if (column.getCellData(i) == null) {
                    // セルが空の場合は何もしない
                } else {
                    calcwidth = calcCellWidth(column.getCellData(i));
                    if (max < calcwidth) {
                        max = calcwidth;
                    }
                }
            }
            // A 22 px margin is added to every estimate. Example: a header 'Size' (24 px) and a
            // widest cell '1234567' (42 px) give 64 px. The chosen column gets this as its min
            // width and stored content minimum; other columns get it as pref width.
            if (column == resizeColumn) {
                column.setMinWidth(max + 22d);
                column.getProperties().put(CONTENT_MIN_WIDTH_KEY, max + 22d);
            } else {
                column.setPrefWidth(max + 22d);
            }
        }
    }

    /**
     * セルの内容から表示幅を概算する。
     *
     * @param cellData セルの内容
     * @return 表示幅
     */
    private static double calcCellWidth(Object cellData) {
        if (cellData == null) {
            return 0d;
        }
        // For a box, the children and the gaps between them are summed, plus horizontal padding.
        // Example: two 16 px buttons with spacing 10 add 16+10+16+10 = 52, then one trailing gap
        // is removed for 42. An empty box yields only its padding.
        if (cellData instanceof HBox) {
            HBox data = (HBox) cellData;
            double sum = 0d;
            final double spacing = data.getSpacing();
            for (Node child : data.getChildren()) {
                sum += calcCellWidth(child);
                sum += spacing;
            }
            if (0d < sum) {
                sum -= spacing;
            }
            return sum + data.getPadding().getLeft() + data.getPadding().getRight();
        } else if (cellData instanceof ImageButton) {
            ImageButton data = (ImageButton) cellData;
            // Image-based nodes count only their fit width, which is 0 when no fit width has been
            // set.
            return data.getFitWidth();
        } else if (cellData instanceof ImageView) {
            ImageView data = (ImageView) cellData;
            return data.getFitWidth();
        } else if (cellData instanceof Button) {
            Button data = (Button) cellData;
            // Buttons are measured from an explicit pref width plus padding, as with the fixed 60
            // px open button of the saved file table.
            return data.getPrefWidth() + data.getPadding().getLeft() + data.getPadding().getRight();
        } else if (cellData instanceof Label) {
            Label data = (Label) cellData;
            // Label text is measured at 6 px per single-width unit from getMaxByteLength, plus
            // graphic and padding; for example, text 'abc' with no graphic or padding gives 18.
            return getMaxByteLength(data.getText()) * 6d + calcCellWidth(data.getGraphic()) + data.getPadding().getLeft() + data.getPadding().getRight();
        } else {
            // Any other value, such as a String from a text column, is measured through toString
            // at the same 6 px rate.
            return getMaxByteLength(cellData.toString()) * 6d;
        }
    }

    /**
     * リサイズ対象列の幅を、最小幅と最大幅の範囲内で変更する。
     *
     * @param prop
     */
    private static void resizeTargetColumn(TableView.ResizeFeatures<?> prop) {
        TableColumn<?, ?> targetColumn = prop.getColumn();
        Double delta = prop.getDelta();

        // A zero delta leaves the column unchanged; otherwise the new width is clamped to the
        // column's min and max and applied as pref width. Since the chosen column has min equal to
        // max, a drag on it cannot change its width.
        if (delta != 0d && targetColumn.isResizable()) {
            double newWidth = targetColumn.getWidth() + delta;
            if (newWidth > targetColumn.getMaxWidth()) {
                targetColumn.setPrefWidth(targetColumn.getMaxWidth());

            } else if (newWidth < targetColumn.getMinWidth()) {
                targetColumn.setPrefWidth(targetColumn.getMinWidth());

            } else {
                targetColumn.setPrefWidth(newWidth);
            }
        }
    }

    /**
     * 他カラムの幅を除いた残りの幅を指定カラムに割り当てる。
     *
     * @param <S>
     * @param <T>
     * @param prop
     * @param resizeColumn
     * @param hasHScroll
     */
    private static <S, T> void resizeSpecifyColumn(TableView.ResizeFeatures<?> prop, TableColumn<S, T> resizeColumn, boolean hasHScroll) {

        TableView<?> table = prop.getTable();
        // tableの幅 - tableの左右のパディング
        double tableContentWidth = table.getWidth() - table.snappedLeftInset() - table.snappedRightInset();

        ObservableList<? extends TableColumn<?, ?>> columns = table.getVisibleLeafColumns();
        double widthsOfExcludedSpecifyColumn = columns.stream()
                .filter(c -> c != resizeColumn)
                .mapToDouble(TableColumnBase::getPrefWidth)
                .sum();

        // 垂直スクロールバーの幅
        ScrollBar scrollBar =(ScrollBar)table.queryAccessibleAttribute(AccessibleAttribute.VERTICAL_SCROLLBAR);
        double scrollBarWidth = 0d;
        if (scrollBar != null && scrollBar.isVisible()) {
            scrollBarWidth = scrollBar.getWidth();
        }

        // Example: a 500 px table with insets of 1 and 1, other columns of 120 and 80, and a
        // visible 15 px scroll bar gives 500-2-200-15 = 283.
        double specifyColumnWidth = tableContentWidth - widthsOfExcludedSpecifyColumn - scrollBarWidth;
        // 0以下になるリサイズは実行しない
        if (0d < specifyColumnWidth) {
            // The stored content minimum is read instead of the min width, because the lines below
            // overwrite min width with each result. If no value is stored, the current min width
            // is used. With 283 px free and a content minimum of 300, hasHScroll gives 300 and the
            // table scrolls horizontally; otherwise the column gets 283 and its content may be
            // cut.
            double contentMinWidth = getContentMinWidth(resizeColumn);
            if (contentMinWidth < specifyColumnWidth) {
                resizeColumn.setPrefWidth(specifyColumnWidth);
            } else {
                // 水平スクロールを許可する場合は最小幅を維持する
                if (hasHScroll) {
                    resizeColumn.setPrefWidth(contentMinWidth);
                } else {
                    resizeColumn.setPrefWidth(specifyColumnWidth);
                }
            }
            // カラム幅を変更できないようにする
            resizeColumn.setMinWidth(resizeColumn.getPrefWidth());
            // With min already set to the result, setting max too pins the column, so user drags
            // cannot change it until the next run.
            resizeColumn.setMaxWidth(resizeColumn.getPrefWidth());
        }
    }

    /**
     * ヘッダー部の列間ボーダーラインを基準の列の左側でダブルクリックすると
     * その左隣りの列が幅自動調整されるイベントを追加する。
     *
     * @param <S>
     * @param <T>
     * @param tableView
     * @param resizeColumn
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <S, T> void addResizeBorderDoubleClickedEvent(TableView<S> tableView, TableColumn<S, T> resizeColumn) {
        // ヘッダー部分のダブルクリックイベントハンドラ設定
        tableView.skinProperty().addListener((o, oldSkin, newSkin) -> {

            // The filter is installed only when the skin property changes after setup, and the new
            // skin must be a TableViewSkin.
            TableViewSkin<?> tableViewSkin = (TableViewSkin<?>) newSkin;
            // ヘッダー部分を取得
            Stream<Node> tableViewSkinNodes = tableViewSkin.getChildren().stream();
            Optional<Node> tableHeaderRowNode = tableViewSkinNodes.filter(node -> node instanceof TableHeaderRow).findFirst();

            tableHeaderRowNode.ifPresent(
                node -> {
                    TableHeaderRow tableHeaderRow = (TableHeaderRow) node;
                    // This relies on child 1 of the header row being the root nested column
                    // header.
                    NestedTableColumnHeader tableColumnHeader = (NestedTableColumnHeader) tableHeaderRow.getChildren().get(1);

                    // 列間の区切り線(Rectangle)のダブルクリックを検出し、その位置の列を自動調整する
                    tableColumnHeader.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> {
                        // Only a primary-button double press on a Rectangle, the border between
                        // columns, is handled.
                        if (isRectangle(mouseEvent) && isDoubleClick(mouseEvent)) {
                            Rectangle rectangle = (Rectangle) mouseEvent.getTarget();
                            double columnPosition =0d;

                            // Columns are walked left to right while their widths are summed, and
                            // the first one whose right edge passes the rectangle's x is chosen.
                            // Example: widths 100 and 80 with the rectangle at x 95 choose the
                            // first column. If the fill column is reached first, the event is
                            // consumed instead.
                            for (TableColumn<S, ?> column : tableView.getColumns()) {
                                if (column == resizeColumn) {
                                    mouseEvent.consume();
                                    break;
                                }
                                columnPosition += column.getWidth();

                                if (rectangle.getLayoutX() < columnPosition ) {
                                    // The policy runs with a zero delta, so the clicked column
                                    // keeps its width and only the fill column is recomputed.
                                    Platform.runLater(() -> {
                                        Callback<TableView.ResizeFeatures, Boolean> callback = tableView.getColumnResizePolicy();
                                        callback.call(new TableView.ResizeFeatures(tableView, column, 0d));
                                    });
                                    break;
                                }
                            }
                        }
                    });
                }
            );
        });
    }

    /**
     * Returns the content minimum stored by calcColumnsWidth, or the current min width when none
     * is stored.
     */
    private static double getContentMinWidth(TableColumnBase<?, ?> column) {
        Object value = column.getProperties().get(CONTENT_MIN_WIDTH_KEY);
        return (value instanceof Double) ? (Double) value : column.getMinWidth();
    }

    private static boolean isRectangle(MouseEvent mouseEvent) {
        return (mouseEvent.getTarget() instanceof Rectangle);
    }

    private static boolean isDoubleClick(MouseEvent mouseEvent) {
        return mouseEvent.getClickCount() == 2 && mouseEvent.isPrimaryButtonDown();
    }

    private static int getMaxByteLength(String str) {

        if (str == null) {
            return 0;
        }
        // CR LF and lone CR are turned into LF, then each line is measured in display units and
        // the longest line wins.
        str = str.replaceAll("\r\n|\r", "\n");

        String[] rows = str.split("\r\n|\r|\n");
        int ret = 0;
        for (String row : rows) {
            int rowLen = 0;
            for (char c : row.toCharArray()) {
                // A character counts 2 when the platform default charset encodes it in more than
                // one byte, and 1 otherwise. Example under UTF-8: lines 'ab' and 'あい' give 2 and
                // 4, so 4 is returned. Null and empty strings give 0.
                if (1 < String.valueOf(c).getBytes().length) {
                    rowLen += 2;
                } else {
                    ++rowLen;
                }
            }

            if (ret < rowLen) {
                ret = rowLen;
            }
        }
        return ret;
    }
}
