/*
 * Reuses the sub-event name input dialog to add or rename a middle category. A null middleCategory
 * means a new one is being added; otherwise its current name is the default. The duplicate check
 * looks at every middle category of the order except the one being edited.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;

/**
 * 中区分の名前入力ダイアログのコントローラー
 *
 */
public class MiddleCategoryNameInputDialogController extends SubEventNameInputDialogController {

    /**
     * Null when adding; otherwise the category being renamed.
     */
    private MiddleCategory middleCategory;

    public MiddleCategoryNameInputDialogController(Order order, MiddleCategory middleCategory) {
        super(order, null);
         this.middleCategory = middleCategory;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Set after the parent's initialize so that this label replaces whatever text the parent
        // sets.
        setNameLabelText("中区分の名称");
    }

    @Override
    public String getFxml() {
        // Loads the same layout as the sub-event dialog; only the label text and the rules differ.
        return "SubEventNameInputDialog.fxml";
    }

    @Override
    protected String getDefaultName() {

        return this.middleCategory == null ? "" : this.middleCategory.getName();
    }

    @Override
    protected boolean isAdd() {

        return this.middleCategory == null;
    }

    /**
     * Returns true when the name is free. Renaming "A" and keeping "A" passes because the edited
     * object is skipped by identity, while adding "A" when any category already has "A" fails. The
     * comparison is exact and case-sensitive.
     */
    @Override
    protected boolean validateDuplicate(String name) {

        // 中区分名の重複チェック
        return !order.getAllMiddleCategoryStream()
                .anyMatch(m -> m != middleCategory && m.getName().equals(name));
    }
}
