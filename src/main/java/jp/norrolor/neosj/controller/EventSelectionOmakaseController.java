package jp.norrolor.neosj.controller;

import com.google.common.base.Strings;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.shop.Group;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.ShopInfoGroup;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.event.EventMark;
import jp.norrolor.neosj.common.entity.order.event.EventType;
import jp.norrolor.neosj.common.entity.order.event.ProductType;
import jp.norrolor.neosj.common.util.ValidationUtils;
import jp.norrolor.neosj.feature.tableView.EventGroupTableProperty;
import jp.norrolor.neosj.feature.tableView.EventTableProperty;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;

/**
 * 【SCR의 화면명】
 * 主催団体選択とイベントの作成 < 주최단체 선택과 이벤트의 작성 >
 * 
 * 【해당 화면의 목적】
 * 주문에 필요한 개최단체, 이벤트 정보를 등록함
 */
public class EventSelectionOmakaseController extends StepController {
	
	/**
	 * 対象のshopAttr
	 * 대상 shopAttr
	 */
	private static final Set<String> TARGET_SHOP_ATTR_SET = Set.of("400", "401", "402");
	
	@FXML
	private TextField searchTextField;
	@FXML
	private TableView<EventGroupTableProperty> groupTableView;
    @FXML
    private TableColumn<EventTableProperty, String> groupCodeTableColumn;
    @FXML
    private TableColumn<EventTableProperty, String> modifyDateTableColumn;
    @FXML
    private TableColumn<EventTableProperty, String> groupNameTableColumn;
	@FXML
	private StackPane unSelectedPane;
	@FXML
	private Label unSelectedMessageLabel;
	@FXML
	private Label unSelectedMessageLabel2;
	@FXML
	private SplitPane eventSettingPain;
	@FXML
	private TextField eventNameTextField;
	@FXML
	private ToggleGroup sampleNumberToggleGroup;
	@FXML
	private ToggleButton autoNumberingButton;
	@FXML
	private ToggleButton toUseFileNameButton;
	@FXML
	private ComboBox<String> eventMarkComboBox;
	@FXML
	private GridPane eventSettingPane;
	@FXML
	private AnchorPane eventMarkPane;
	@FXML
	private Text groupNameLabel;
	@FXML
	private Text addressLabel;
	
    /**
     * 主催団体リスト
     * 개최단체 리스트
     */
	private List<Group> groups;
	
	/**
	 * イベントのマークのリスト
	 * イベントのマークはgetValueListで得られる値をそのまま表示する
	 * 
	 * 이벤트의 마크 리스트
	 * 이벤트의 마크는 getValueList로 얻을 수 있는 값을 그대로 표시
	 */
    private static final List<String> EVENT_MARK_LIST = EventMark.getValueList();

    /**
     * 基本設定
     * 기본 설정
     */
    private BasicDefaultConfig config = BasicDefaultConfig.load();
    
    /**
     * コンストラクタ。
     * 生成の実担当はStepControllerの基底コンストラクタが、パラメータのセットもそちらに任せる
     * 
     * 생성자。
     * 생성의 실제 담당은 StepController의 기본생성자가 진행, 파라미터 설정도 해당 생성자에 맡김
     * 
     * @param order 주문 정보
     */
    public EventSelectionOmakaseController(Order order) {
    	super(order);
    }
	
	/**
	 * 画面の初期化処理。
	 * 対象の主催団体を読み込み、表示を初期化し、選択済みの主催団体があれば選択する。
	 * 
	 * 화면 초기화 처리。
	 * 대상 개최단체를 로드하고 표시를 초기화한 후, 선택된 개최단체가 있으면 선택
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		loadTargetGroup();
		initView();
		// The order is needed: the table is filled from groups in initView, and the listener is
		// added there before this call. Selecting a row here therefore runs
		// setSelectedGroupToOrder.
		selectGroupRowIfExists();
	}
	
	/**
	 * 画面タイトルを取得する
	 * 화면 타이틀을 가져옵니다
	 * @see StepController
	 */
	@Override
	protected String getScreenTitle() {
		return "主催団体選択とイベントの作成";
	}

    /**
     * 대상 단체 목록을 로드
     * 主催団体リストを読み込む
     */
    private void loadTargetGroup() {
    	//shopInfoは必ず存在するので、groupがnullかどうかのみ確認する
    	if (ShopInfo.load().getGroup() == null) {
    		// An empty list rather than null lets the table fill and the search stream run with no
    		// organizers.
    		groups = new ArrayList<Group>();
    	} else {
    		groups = ShopInfo.load().getGroup().stream()
    				.filter(group -> {
    					//対象のshopAttrではない場合は除外
    					//대상 샵속성이 아닌경우는 제외
    					if (group.getShopAttr() == null) {
    						return false;
    					}
    					// The null check above is required because Set.of collections throw
    					// NullPointerException from contains(null).
    					return TARGET_SHOP_ATTR_SET.contains(group.getShopAttr());
    				})
    				.collect(Collectors.toList());
    	}
    }
    
    /**
     * 初期化処理。
     * イベントマーク欄、テーブルの列、選択時のリスナーを設定する
     * 
     * 초기화처리。
     * 이벤트 마크란, 테이블의 열, 선택 시의 리스너를 설정
     */
    private void initView() {
    	//イベントマークを使用しない場合は設定欄を外す
    	//이벤트 마크를 사용하지 않는 경우 설정란을 제거
    	if (!isEventMarkUsed()) {
    		// The mark is still copied into each new Event in resetOrder even when this pane is
    		// removed.
    		eventSettingPane.getChildren().remove(eventMarkPane);
    	}
    	eventMarkComboBox.setItems(FXCollections.observableArrayList(EVENT_MARK_LIST));
    	// This step never shows the save button.
    	saveButton.setVisible(false);

    	groupCodeTableColumn.setCellValueFactory(new PropertyValueFactory<>("groupCode"));
    	modifyDateTableColumn.setCellValueFactory(new PropertyValueFactory<>("modifyDate"));
    	groupNameTableColumn.setCellValueFactory(new PropertyValueFactory<>("groupName"));

    	//最後の列の幅を調整する
    	//마지막 열의 폭을 조정
    	ResizePolicy.setLastColumnResizePolicy(groupTableView);

    	//データが無い時の表示
    	//데이터가 없을 때의 표시
    	groupTableView.setPlaceholder(new Label(""));

    	// The listener is added after the items, so filling the table does not touch the order.
    	groupTableView.getItems().addAll(getEventGroupTableItems());
    	groupTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
    		setSelectedGroupToOrder(observable, oldSelection, newSelection);
    	});
    	//Enterで検索を実行するため、検索ボックスにカーソルを合わせる
    	//Enter로 검색을 실행하기 위해 검색 박스에 커서를 맞추기
    	Platform.runLater(this.searchTextField::requestFocus);
    }
    
    /**
     * イベントマーク設定を使用するか
     * 이벤트 마크 설정을 사용할지 여부
     * @return true:使用する, false:使用しない
     */
    private boolean isEventMarkUsed() {
    	return config.getBasicConfig().getIsEventMarkUsed();
    }
    
    /**
     * TableViewに表示するデータ一覧として、対象の主催団体リストの全件を返す。
     * 
     * @return 全件の主催団体リスト
     */
    private List<EventGroupTableProperty> getEventGroupTableItems() {
    	//Group => EventGroupTableProperty
    	var items = groups.stream()
    			.map(EventGroupTableProperty::new)
    			.collect(Collectors.toList());
    	return items;
    }

    /**
     * テーブルの選択項目が変更されたときに呼ばれる
     * 選択されたものをOrderのEventに設定
     * 
     * 테이블 선택 항목이 변경 될 때 호출됩니다
     * 선택된 것을 Order의 Event에 설정
     * 
     * @param observable        選択項目の実装オブジェクト
     * @param oldSelection        選択前の項目
     * @param newSelection        選択後の項目
     */
    private void setSelectedGroupToOrder(ObservableValue<? extends EventGroupTableProperty> observable, EventGroupTableProperty oldSelection, EventGroupTableProperty newSelection) {
    	// A new Event is built on every selection change. Only the mark and the name are carried
    	// over, in resetOrder; order dates and other fields of the old event are dropped.
    	var event = new Event();
		if (Objects.nonNull(newSelection)) {
    		Group group = newSelection.getGroup();
    		// 選択された主催団体の情報をイベントに展開
    		// 선택된 개최단체의 정보를 이벤트에 전개
    		{
			var shopInfoGroup = new ShopInfoGroup();
			shopInfoGroup.setId(group.getId());
	    		
			shopInfoGroup.setWebUseFlg(group.getWebUseFlg());
			shopInfoGroup.setWebSale(group.getWebSale());
			shopInfoGroup.setAccessUseFlg(group.getAccessUseFlg());
			
			shopInfoGroup.setId(group.getId());
			
			shopInfoGroup.setShopName(group.getShopName());
			shopInfoGroup.setShopZip(group.getShopZip());
			shopInfoGroup.setShopAddress1(group.getShopAddress1());
			shopInfoGroup.setShopAddress2(group.getShopAddress2());
			shopInfoGroup.setShopAddress3(group.getShopAddress3());
			shopInfoGroup.setWebUseFlg(group.getWebUseFlg());

			shopInfoGroup.setWebSale(group.getWebSale());
			
			shopInfoGroup.setAccessUseFlg(group.getAccessUseFlg());
			
			//必須項目ではないため、ポカ避け処理
			//필수 항목이 아니므로 실수 방지 처리
			if (group.getPublicPeriod() == null || group.getPublicPeriod().getDefaultStartDay() == null) {
				//未選択の場合はとりあえず四日で登録する
				//미선택의 경우는 4일로 등록
				shopInfoGroup.setPublicPeriodDefaultStartDay(4);
			} else {
				shopInfoGroup.setPublicPeriodDefaultStartDay(group.getPublicPeriod().getDefaultStartDay());
			}

	    		event.setShopInfoGroup(shopInfoGroup);

    		}
		} else {
    			event.setShopInfoGroup(null);
    	}
    		resetOrder(event);
    		refreshView();
    }
    
    /**
     * テキストフィールドでのエンターキー押下時のイベントハンドラ。
     * 検索ボタンの処理を呼び出す
     * 
     * 텍스트 필드에서 엔터 키를 눌렀을 때 이벤트 핸들러.
     * 검색 버튼 처리 호출
     * 
     * @param event アクションイベント
     */
    @FXML
    private void searchTextFieldOnAction(ActionEvent event) {
    	// searchButtonOnAction ignores its argument, so passing null is harmless.
    	searchButtonOnAction(null);
    }
    
    /**
     * 検索ボタン押下時のイベントハンドラ。
     * テーブルの選択モデルを一旦外し、検索テキストに従ってテーブルのデータを抽出状態にさせる。
     * 
     * 검색 버튼을 누를 때 이벤트 핸들러。
     * 테이블의 선택 모델을 일시적으로 해제하고 검색 텍스트에 따라 테이블의 데이터를 추출상태로 만듦。
     * 
     * @param event アクションイベント
     */
    @FXML
    private void searchButtonOnAction(ActionEvent event) {
    	//項目の入れ替え中に選択イベントが発生しないよう、選択モデルを一旦外す
    	//항목 교체 중 선택 이벤트가 발생하지 않도록 선택 모델을 일시적으로 해제
    	TableView.TableViewSelectionModel<EventGroupTableProperty> tempSelectionModel = groupTableView.getSelectionModel();
    	
    	// Without this, clearing the items below would fire the table listener with a null
    	// selection and wipe the order's organizer. The same model is put back afterwards, so the
    	// listener stays attached.
    	groupTableView.setSelectionModel(null);
    	var items = searchByConditions();
    	groupTableView.getItems().clear();
    	groupTableView.getItems().addAll(items);
    	groupTableView.setSelectionModel(tempSelectionModel);
    	
    	// If the search hid the organizer already chosen, this resets the order's event to one
    	// without an organizer. Filtering can therefore drop a selection.
    	selectGroupRowIfExists();
    }
    
    /**
     * クリアボタン押下時のイベントハンドラ。
     * 
     * 検索テキストフィールドの内容を削除し、検索ボタンの処理を呼び出す。
     * 
     * 클리어 버튼 누를 시의 이벤트 핸들러。
     *
     * 검색 텍스트 필드의 내용을 삭제하고, 검색 버튼 처리 호출.
     * 
     * @param event アクションイベント
     */
    @FXML
    private void clearButtonOnAction(ActionEvent event) {
        this.searchTextField.setText("");
        searchButtonOnAction(event);
    }
    
    /**
     * 検索文字列をグループコードまたは主催団体名に含む主催団体を抽出する。
     * 
     * 검색 문자열을 그룹코드 또는 개최단체명에 포함하는 개최단체를 추출
     * @return 検索結果を設定した一覧のリスト
     */
    private List<EventGroupTableProperty> searchByConditions(){
    	
        Stream<Group> searchResults = this.groups.stream().filter(group -> {
          	final String searchText = searchTextField.getText();
          
        	// The search text is read for each group. An empty text matches every group, so
        	// clearing the search restores the full list. Null code or name is treated as empty,
        	// and matching is case-sensitive.
        	boolean containsGroupCode = Strings.nullToEmpty(group.getGroupCode()).contains(searchText);
          	
        	boolean containsShopName = Strings.nullToEmpty(group.getShopName()).contains(searchText);

          	return containsGroupCode || containsShopName;
            
        });
        return searchResults.map(EventGroupTableProperty::new)
        		.collect(Collectors.toList());
    }

    /**
     * 主催団体リストから対象の選択状態に設定
     * 개최단체 목록에서 대상의 선택 상태로 설정
     */
    private void selectGroupRowIfExists() {
    	var groupTableProperties = this.groupTableView.getItems().stream();
    	
		// テーブルのeventerIdがEventの設定済みeventerIdと一致する項目を得る
    		// 테이블의 eventerId가 Event의 설정된 eventerId와 일치하는 항목을 얻습니다
    	var targetGroupTableProperty = groupTableProperties.filter(eventTableProperty -> {
    		final String eventerId = eventTableProperty.getGroup().getId();
    		// order.getEvent() must be non-null here. Objects.equals treats two nulls as equal, so
    		// a group with a null id matches an event without an eventerId.
    		final String beforeSelectedEventerId = order.getEvent().getEventerId();
    		return Objects.equals(eventerId, beforeSelectedEventerId);
    	}).findFirst();
    	
    	//選択済みの項目を表示する
    	//선택된 항목을 표시
    	targetGroupTableProperty.ifPresentOrElse(eventTableProperty -> {
    		// When this changes the selection, it fires the listener, which builds a fresh Event
    		// and resets the order. If the row is already selected, nothing fires and only the
    		// view is refreshed.
    		groupTableView.getSelectionModel().select(eventTableProperty);
    		refreshView();
    	}, () -> {
    		//Event内容を白紙化
    		//Event내용을 백지화
    		resetOrder(new Event());
    		refreshView();
    	});
    }
    
    /**
     * 選択されたEventに応じてOrderのEventを内容を設定する。
     * 選択されたEvent:
     * 1.選択されていない場合はnew Event。
     * 2.選択されている場合は選択されたEvent
     * 
     * 이벤트 명과 이벤트 마크에 대해서는 처음부터 설정 된 값을 그대로 유지
     * イベント名とイベントマークについては、最初から設定された値をそのまま引き継ぐ
     * 
     * @param event 選択されたイベント
     */
    private void resetOrder(Event event) {
    	//null防止
    	if(order.getSampleNoMode() == null) {
    		// refreshSampleNoView calls isAuto on this mode, so it must not stay null.
    		order.setSampleNoMode(SampleNoMode.AUTO);
    	}
    	EventMark beforeMark = order.getEvent().getMark();
    	// イベントマークを上書きしない
    	EventMark mark = (beforeMark == null) ? EventMark.NONE : beforeMark;
    	event.setMark(mark);
    	String textFieldEventName = eventNameTextField.getText();
    	//イベント名を上書きしない
    	String eventName = (Strings.isNullOrEmpty(textFieldEventName)) ? order.getName() : textFieldEventName;
       	event.setName(eventName);
       	
    	//選択済みのイベントを設定
    	ShopInfoGroup shopInfoGroup = event.getShopInfoGroup();
    	if (shopInfoGroup != null) {
	    	event.setEventerId(shopInfoGroup.getId());
	    	//Webを利用しない場合は注文期間を設定しない
	    	//Web을 이용하지 않는 경우는 주문 기간을 설정하지 않음
			if (shopInfoGroup.getWebUseFlg() == 0) {
		    	event.setWebUseFlg(false);
		    	order.getEvent().setOrderStartDateTime(null);
		    	order.getEvent().setOrderEndDate(null);
		    	
			} else {
		    	event.setWebUseFlg(true);
				// The default start day is an offset in days from now. With 4, a selection made at
				// noon gives an order start at noon four days later.
				event.setOrderStartDateTime(LocalDateTime.now().plusDays(shopInfoGroup.getPublicPeriodDefaultStartDay()));
				// The end is the calendar date one month after the start. plusMonths clamps to the
				// month's last day, so a start on the 31st can end on the 30th or earlier.
				event.setOrderEndDate(event.getOrderStartDateTime().plusMonths(1).toLocalDate());
			}
    	}

    	order.setEvent(event);
    }

    /**
     * イベント名のテキストフィールドでアクションが実行された場合に呼ばれる。
     * (Enterキーが押された場合)
     * OrderのEventにテキストフィールドの内容を設定する
     * 
     * @param event アクションイベント
     */
    @FXML
    private void eventNameTextFieldOnAction(ActionEvent event) {
    	// The name reaches the event here only on Enter. transitionToNext copies the field again,
    	// so edits made without Enter are not lost.
    	this.order.getEvent().setName(this.eventNameTextField.getText());
    }
    
    /**
     * サンプル注文の番号設定で自動選択が実行された場合に呼ばれる。
     * Orderに設定する。
     * 
     * @param event アクションイベント
     */
    @FXML
    private void autoNumberingButtonOnAction(ActionEvent event) {
    	this.order.setSampleNoMode(SampleNoMode.AUTO);
        refreshSampleNoView();
    }

    /**
     * サンプル注文の番号設定でファイル名使用が実行された場合に呼ばれる。
     * Orderに設定する。
     * 
     * @param event アクションイベント
     */
    @FXML
    private void toUseFileNameButtonOnAction(ActionEvent event) {
    	this.order.setSampleNoMode(SampleNoMode.FILE);
        refreshSampleNoView();
    }
    
    /**
     * ComboBoxの選択アイテムが変わった場合に呼ばれる。
     * ComboBoxの選択内容に応じてOrderのEventのマークを設定する。
     * 
     * @param event アクションイベント
     */
    @FXML
    private void eventMarkComboBoxOnAction(ActionEvent event) {
    	String value = this.eventMarkComboBox.getValue();
    	EventMark eventMark = EventMark.getBy(value);
    	this.order.getEvent().setMark(eventMark);
    	refreshEventMarkView();
    }
    
    /**
     * 各表示内容を設定する。
     * エラーメッセージ表示、再設定が必要な表示箇所の設定を実行する。
     * ※Orderの内容に基づく
     * 
     * 表示内容の各項目は下部のメソッドに委譲
     * {@link #refreshSampleNoView()}
     * {@link #refreshEventMarkView()}
     * {@link #refreshGroupInfoView()}
     * 
     */
    private void refreshView() {
    	ShopInfoGroup shopInfoGroup = order.getEvent().getShopInfoGroup();
    	if (Objects.isNull(shopInfoGroup)) {
    		// Clearing a selection fires the listener, which builds an Event with no organizer and
    		// comes back here. Once nothing is selected the property stops changing, which ends
    		// that cycle.
    		groupTableView.getSelectionModel().clearSelection();
    		refreshForCanNotSelectData("作業対象のイベントを\n左側のウィンドウから選択してください", true);
    		return;
    	}
    	
    	// The checks run in this order: no organizer, then access-code use, then webSale 2. Each
    	// one disables the next button and hides the settings pane.
    	if (shopInfoGroup.getAccessUseFlg() == 1) {
    		refreshForCanNotSelectData("アクセスコード方式のため利用不可", false);
    		return;
    	}

    	if (shopInfoGroup.getWebSale() == 2) {
    		refreshForCanNotSelectData("利用不可", false);
    		return;
    	}

   		nextButton.setDisable(false);
    	unSelectedPane.setVisible(false);
    	eventSettingPain.setVisible(true);

    	
    	refreshSampleNoView();
    	refreshEventMarkView();
    	refreshGroupInfoView();
    }
    
    /**
     * 選択できないデータ選択時の表示
     * 선택할 수 없는 데이터 선택시 표시
     * 
     * @param unSelectedMessage 非選択時のメッセージ
     * @param isShowMessage2 非選択時の表示が存在するか
     */
    private void refreshForCanNotSelectData(String unSelectedMessage, boolean isShowMessage2) {
    	nextButton.setDisable(true);
    	eventSettingPain.setVisible(false);
    	unSelectedPane.setVisible(true);
    	unSelectedMessageLabel.setText(unSelectedMessage);
    	unSelectedMessageLabel2.setVisible(isShowMessage2);
    }
    
    /**
     * サンプル注文の番号設定に関する表示更新処理の実装。
     * （自動選択、ファイル名使用のどちらの表示を行うか）
     * 
     * 샘플주문의 번호설정에 관한 표시 업데이트 처리 구현。
     * (자동선택 또는 파일명 사용 중 하나를 표시 )
     */
    private void refreshSampleNoView() {
    	if (this.order.getSampleNoMode().isAuto()) {
            this.sampleNumberToggleGroup.selectToggle(autoNumberingButton);
    	} else {
            this.sampleNumberToggleGroup.selectToggle(toUseFileNameButton);
    	}
    }
    
    /**
     * イベントマークに関する表示更新処理の実装。
     * 
     * 이벤트 마크 관한 표시 업데이트 처리。
     */
    private void refreshEventMarkView() {
    	String eventMark = this.order.getEvent().getMark().getValue();
    	eventMarkComboBox.setValue(eventMark);
    }

    
    /**
     * イベント名、グループデータの表示更新処理
     * 이벤트명, 그룹데이터의 표시 갱신 처리
     * ※Orderの内容に基づき、事前にOrderの値はセットされているものとする。
     */
    private void refreshGroupInfoView() {
    	eventNameTextField.setText(order.getEvent().getName());
    	ShopInfoGroup shopInfoGroup = order.getEvent().getShopInfoGroup();
    	if (Objects.isNull(shopInfoGroup)
    			|| shopInfoGroup.getWebUseFlg() != 1) {
    		groupNameLabel.setText("");
    		addressLabel.setText("");
    		return;
    	}
    	
    	if (shopInfoGroup.getShopName() != null) {
    		groupNameLabel.setText(shopInfoGroup.getShopName() + "\n\n");
    	}
		addressLabel.setText(shopInfoGroup.getLineBreakFullAddress());
    }
    
    /**
     * 戻るボタン押下の処理。
     * トップ画面に戻る
     * @see StepController
     */
    @Override
    public void transitionToBack() {
    	// Back skips any earlier step and returns to the top screen.
    	transitionToTop();
    }

    /**
     * 次へボタン押下の処理。
     * 入力内容を検証し、値を設定して次の画面へ遷移する。
     * 
     * @see StepController
     */
    @Override
    public void transitionToNext() {
    	
    	// Validation failures show a dialog and keep the user on this screen.
    	if (!this.validate()) {
    		return;
    	}
    	
    	// This runs only after validation passes and after the event has been set by a selection.
    	// It overwrites the event name and the order name with the field text.
    	setAdditionalInfoToEvent();
    	super.transitionToNext();
    }
    
    /**
     * 画面入力値のバリデーションを実施
     * 
     * 화면 입력값의 유효성 검사를 실시
     * 
     * @return true:問題ない, false:問題あり
     */
    private boolean validate() {
    	final String eventName = eventNameTextField.getText();
    	
    	Optional<String> validateResult;
    	// 必須チェック
    	// 필수 체크
    	validateResult = ValidationUtils.validateRequired(eventName, "イベント名");
    	if (validateResult.isPresent()) {
    		validateResult.ifPresent(message -> this.showErrorDialog(message));
    			return false;
    	}
    	
    	// 禁則文字チェック
    	// 금지 문자 체크
    	validateResult = ValidationUtils.validateProhibited(eventName);
    	if (validateResult.isPresent()) {
    		validateResult.ifPresent(message -> this.showErrorDialog(message));
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Orderの追加項目を設定する。
     * 必ずEvent設定済み以降の処理で呼ぶこと
     * 
     * Order의 추가 항목을 설정함。
     * 반드시 Event설정 완료 후, 처리할것。
     */
    private void setAdditionalInfoToEvent() {
    	//イベント名を設定
    	this.order.getEvent().setName(this.eventNameTextField.getText());
    	
    	//商品種別なし
    	this.order.getEvent().setProductType(ProductType.NONE);
    	//サンプルのみのイベント
    	this.order.getEvent().setEventType(EventType.ONLY_SAMPLE);
    	
    	//注文名として設定
    	this.order.setName(this.eventNameTextField.getText());
    }
}
