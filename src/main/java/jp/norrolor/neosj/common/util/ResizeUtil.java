/*
 * Lets a window without system decorations be resized by dragging any edge or corner. One listener
 * per stage receives moved, pressed, dragged, released and exited events as scene filters. A move
 * picks a resize cursor from the pointer's distance to the scene edges. A press starts resizing
 * only if that cursor is not the default, and it records the pointer position and the window
 * bounds. Drags recompute the bounds from those recorded values, and a release ends the resize.
 */
package jp.norrolor.neosj.common.util;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * 枠なし(UNDECORATED)ウィンドウを、ウィンドウ端のドラッグでリサイズできるようにする。
 */
public final class ResizeUtil {

    /** リサイズを受け付けるウィンドウ端からの幅(px) */
    private static final double BORDER = 5;

    private ResizeUtil() {
    }

    /**
     * ステージにリサイズ用のマウスイベントを追加する。ステージにはシーンが設定済みであること。
     * @param stage ステージ
     */
    public static void addResizeListener(Stage stage) {
        // A single instance serves all five event types, so the cursor and start values recorded
        // by one event are seen by the next.
        ResizeListener listener = new ResizeListener(stage);
        Scene scene = stage.getScene();
        // ノードのハンドラ(タイトルバーのドラッグ移動)より先に処理するため、フィルタとして登録する
        scene.addEventFilter(MouseEvent.MOUSE_MOVED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_PRESSED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_DRAGGED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_RELEASED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_EXITED, listener);
    }

    private static class ResizeListener implements EventHandler<MouseEvent> {
        private final Stage stage;
        private Cursor cursor = Cursor.DEFAULT;
        private boolean resizing = false;
        private double startX;
        private double startY;
        private double startStageX;
        private double startStageY;
        private double startWidth;
        private double startHeight;

        ResizeListener(Stage stage) {
            this.stage = stage;
        }

        @Override
        public void handle(MouseEvent event) {
            Scene scene = stage.getScene();
            if (MouseEvent.MOUSE_MOVED.equals(event.getEventType())) {
                cursor = getResizeCursor(event.getSceneX(), event.getSceneY(), scene.getWidth(), scene.getHeight());
                scene.setCursor(cursor);
            } else if (MouseEvent.MOUSE_EXITED.equals(event.getEventType())) {
                if (!resizing) {
                    scene.setCursor(Cursor.DEFAULT);
                }
            } else if (MouseEvent.MOUSE_PRESSED.equals(event.getEventType())) {
                // Uses the cursor chosen by the last MOUSE_MOVED, so a press in the interior
                // leaves resizing false and later drags pass through untouched.
                resizing = !Cursor.DEFAULT.equals(cursor);
                startX = event.getScreenX();
                startY = event.getScreenY();
                startStageX = stage.getX();
                startStageY = stage.getY();
                startWidth = stage.getWidth();
                startHeight = stage.getHeight();
            } else if (MouseEvent.MOUSE_RELEASED.equals(event.getEventType())) {
                resizing = false;
            } else if (MouseEvent.MOUSE_DRAGGED.equals(event.getEventType()) && resizing) {
                // The offset is taken from the press point in screen coordinates, not from the
                // previous drag event. Example with E_RESIZE: start width 800, pressed at screen x
                // 1000 and dragged to 1030, so the width becomes 830.
                resize(event.getScreenX() - startX, event.getScreenY() - startY);
                // リサイズ中はタイトルバーのドラッグ移動を行わない
                event.consume();
            }
        }

        private void resize(double dx, double dy) {
            // The lower limit is the stage's own minimum size, but never below twice BORDER, which
            // is 10 px.
            double minWidth = stage.getMinWidth() > BORDER * 2 ? stage.getMinWidth() : BORDER * 2;
            double minHeight = stage.getMinHeight() > BORDER * 2 ? stage.getMinHeight() : BORDER * 2;

            // A corner cursor matches two of the four blocks; for example, SE_RESIZE changes both
            // the width and the height.
            if (Cursor.E_RESIZE.equals(cursor) || Cursor.NE_RESIZE.equals(cursor)
                    || Cursor.SE_RESIZE.equals(cursor)) {
                stage.setWidth(Math.max(minWidth, startWidth + dx));
            }
            if (Cursor.W_RESIZE.equals(cursor) || Cursor.NW_RESIZE.equals(cursor)
                    || Cursor.SW_RESIZE.equals(cursor)) {
                // Left-edge drags keep the right edge fixed at startStageX + startWidth. Example:
                // x 100, width 800 and dx -50 give width 850 and x 50; when the minimum clamps the
                // width, x moves so that the right edge still stays put.
                double width = Math.max(minWidth, startWidth - dx);
                stage.setX(startStageX + startWidth - width);
                stage.setWidth(width);
            }
            if (Cursor.S_RESIZE.equals(cursor) || Cursor.SE_RESIZE.equals(cursor)
                    || Cursor.SW_RESIZE.equals(cursor)) {
                stage.setHeight(Math.max(minHeight, startHeight + dy));
            }
            if (Cursor.N_RESIZE.equals(cursor) || Cursor.NE_RESIZE.equals(cursor)
                    || Cursor.NW_RESIZE.equals(cursor)) {
                double height = Math.max(minHeight, startHeight - dy);
                stage.setY(startStageY + startHeight - height);
                stage.setHeight(height);
            }
        }

        private static Cursor getResizeCursor(double x, double y, double width, double height) {
            // Each band is BORDER px wide inside a scene edge, and the corner checks come first.
            // Example: a width of 800 makes x > 795 the right band, so x 797 with y 2 gives
            // NE_RESIZE.
            boolean left = x < BORDER;
            boolean right = x > width - BORDER;
            boolean top = y < BORDER;
            boolean bottom = y > height - BORDER;
            if (top && left) {
                return Cursor.NW_RESIZE;
            } else if (top && right) {
                return Cursor.NE_RESIZE;
            } else if (bottom && left) {
                return Cursor.SW_RESIZE;
            } else if (bottom && right) {
                return Cursor.SE_RESIZE;
            } else if (top) {
                return Cursor.N_RESIZE;
            } else if (bottom) {
                return Cursor.S_RESIZE;
            } else if (left) {
                return Cursor.W_RESIZE;
            } else if (right) {
                return Cursor.E_RESIZE;
            }
            return Cursor.DEFAULT;
        }
    }
}
