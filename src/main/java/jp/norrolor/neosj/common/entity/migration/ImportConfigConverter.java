/*
 * Turns an ImportConfig read from XML into application configuration objects: one
 * BasicDefaultConfig and two maps of presets keyed by the application's order.MenuType. The
 * constructor runs all three conversions in order, and the getters at the end only return their
 * results. The base config is built by BasicDefaultConfig.load() and then changed field by field.
 * Each field goes through nvl, so a value missing from the XML (null) keeps the loaded value and a
 * present one replaces it. Enum-like XML values pass through convertEnum, font names through
 * getFontName and colour strings through getColor, and the last two yield null for input they
 * reject.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DigicamePrintConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfigHolder;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail3Lines;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePreset;
import jp.norrolor.neosj.common.resource.Fonts;

/**
 * ImportXmlで読み込んだ設定の変換、復元を担うクラス
 */
public class ImportConfigConverter {

    /**
     * 読み込んだXml
     */
    private ImportConfig importConfig;

    /**
     * 基本/デフォルト 設定
     */
    BasicDefaultConfig basicDefaultConfig;
    /**
     * 商品サンプル作成プリセット設定
     */
    Map<jp.norrolor.neosj.common.entity.order.MenuType, List<GoodsSamplePreset>> goodsSamplePresetConfigMap;
    /**
     * 写書プリセット設定
     */
    Map<jp.norrolor.neosj.common.entity.order.MenuType, List<jp.norrolor.neosj.common.entity.preset.SyasyokuPreset>> syasyokuPresetConfigMap;

    /**
     * インスタンスを生成する。
     * @param xml Xml
     */
    public ImportConfigConverter(ImportConfig xml) {
        // The field must be set before the conversions below, since each of them reads
        // importConfig rather than taking it as an argument.
        this.importConfig = xml;

        // All conversion work happens eagerly here, so a malformed import fails at construction
        // and never on a later getter call.
        convertToBasicDefaultConfig();
        convertToGoodsSamplePresetConfig();
        convertToSyasyokuPresetConfig();
    }

    /**
     * 基本/デフォルトにデータを格納する
     */
    private void convertToBasicDefaultConfig() {
        // The loaded config is the baseline: every nvl below falls back to the value it already
        // holds, so XML fields that are absent leave it as loaded.
        basicDefaultConfig = BasicDefaultConfig.load();

        // The basic section goes first, then one call per menu, then the syasyoku and sub-event
        // sections. Each call writes a different part of basicDefaultConfig, so their order does
        // not change the result.
        setToBasicConfig();
        setToMenuConfig(MenuType.SNAP_SERIESE);
        setToMenuConfig(MenuType.OMAKASE);
        setToMenuConfig(MenuType.GROUP_PHOTO);
        setToMenuConfig(MenuType.DIGICAME_PRINT);
        setToMenuConfig(MenuType.SHOMEI);
        setToSyasyokuConfig();
        setToSubEventConfig();
    }

    /**
     * 商品サンプル生成プリセットにデータを格納する
     */
    private void convertToGoodsSamplePresetConfig() {
        // The map is created before the null check, so an import with no goods preset section
        // still gives an empty map, not null.
        this.goodsSamplePresetConfigMap = new HashMap<>();
        // Returning here leaves goodsSamplePresetConfigMap empty.
        if(importConfig.getGoodsPreset() == null) { return; }

        // XML order is kept: presets are appended to their menu's list in the order they appear in
        // the document.
        importConfig.getGoodsPreset().getGoodsPresetDatas().getGoodsPresetDataList().forEach(data -> {
            if(data.getMenuType() == null) { return; }
            // Entries for any menu outside these five, DIGICAME_PRINT among them, are dropped
            // silently and not turned into presets.
            if(!data.getMenuType().anyMatch(
                    MenuType.SNAP_SERIESE,
                    MenuType.OMAKASE,
                    MenuType.GROUP_PHOTO,
                    MenuType.QUICK_UPLOAD,
                    MenuType.SHOMEI)) {
                return;
            }

            // The key is the application-side MenuType made by convertEnum, not the XML enum,
            // which matches the map's declared key type.
            var key = convertEnum(data.getMenuType());
            // The list for a menu is created on first use, so a menu with no presets in the XML
            // gets no key at all and never an empty list.
            if(!goodsSamplePresetConfigMap.containsKey(key)) {
                goodsSamplePresetConfigMap.put(key, new ArrayList<>());
            }
            goodsSamplePresetConfigMap.get(key).add(createGoodsSamplePreset(data));
        });
    }

    /**
     * 写書プリセットにデータを格納する
     */
    private void convertToSyasyokuPresetConfig() {
        // As with goods presets, the map exists, possibly empty, even when the XML has no syasyoku
        // preset section.
        this.syasyokuPresetConfigMap = new HashMap<>();
        if(importConfig.getSyasyokuPreset() == null) { return; }

        importConfig.getSyasyokuPreset().getSyasyokuPresetDatas().getSyasyokuPresetDataList().forEach(data -> {
            if(data.getMenuType() == null) { return; }
            // Syasyoku presets are kept only for SNAP_SERIESE, OMAKASE and GROUP_PHOTO, a narrower
            // set than the goods presets accept.
            if(!data.getMenuType().anyMatch(
                    MenuType.SNAP_SERIESE,
                    MenuType.OMAKASE,
                    MenuType.GROUP_PHOTO)) {
                return;
            }

            // Grouping works as in convertToGoodsSamplePresetConfig: one list per converted menu
            // type, in document order.
            var key = convertEnum(data.getMenuType());
            if(!syasyokuPresetConfigMap.containsKey(key)) {
                syasyokuPresetConfigMap.put(key, new ArrayList<>());
            }
            syasyokuPresetConfigMap.get(key).add(createSyasyokuPreset(data));
        });
    }

    /**
     * 商品サンプル生成プリセットを生成する。
     * @param xml Xml
     * @return 商品サンプル生成プリセット
     */
    private GoodsSamplePreset createGoodsSamplePreset(GoodsPresetData xml) {
        // The new preset's own default values act as the fallbacks for every nvl in this method.
        var preset = new GoodsSamplePreset();
        preset.setName(xml.getPresetName());

        // GlobalSetting
        if(xml.getMenuType().anyMatch(
                MenuType.SNAP_SERIESE,
                MenuType.OMAKASE)) {
            // A global setting is attached only for SNAP_SERIESE and OMAKASE presets. For other
            // menus preset.getData() keeps whatever global setting it was created with.
            var globalSettingXml = xml.getGlobalSetting();
            var globalSetting = new GoodsSampleGlobalSetting();
            globalSetting.setCreateSample(nvl(globalSettingXml.getIsCreateSample(), globalSetting.isCreateSample()));
            globalSetting.setTitleBlank(nvl(globalSettingXml.getIsTitleBlank(), globalSetting.isTitleBlank()));
            globalSetting.setSampleTitle(nvl(globalSettingXml.getSampleTitle(), globalSetting.getSampleTitle()));
            preset.getData().setGlobalSetting(globalSetting);
        }

        // TypeSetting
        if(xml.getTypeSettings() == null) { return preset; }
        // With no type settings the preset keeps only its name and, for snap or omakase, its
        // global setting.
        if(xml.getTypeSettings().getTypeSettingList() == null) { return preset; }
        xml.getTypeSettings().getTypeSettingList().forEach(typeSettingXml -> {
            if(typeSettingXml.getPhotoType() == null) { return; }
            // Type settings without a photo type are skipped. The photo type given to the
            // constructor may be replaced further down for DIGICAME_PRINT and GROUP_PHOTO menus.
            var typeSetting = new GoodsSampleTypeSetting(typeSettingXml.getPhotoType().convert(), true);

            // 全種別共通設定
            typeSetting.setAssembleMonitorJudge(nvl(typeSettingXml.getIsAssembleMonitorJudge(), typeSetting.isAssembleMonitorJudge()));
            typeSetting.setItemId(nvl(typeSettingXml.getItemId(), typeSetting.getItemId()));

            // 集合写真のみ
            {
                // This block depends on the photo type of the setting, not on the menu. A group
                // photo type inside a SNAP_SERIESE preset still gets the absentee frame and
                // position values.
                if(typeSettingXml.getPhotoType().convert().isGroup()) {
                    typeSetting.setAssembleSyasyoku(nvl(typeSettingXml.getIsAssembleSyasyoku(), typeSetting.isAssembleSyasyoku()));
                    typeSetting.setAssembleTrimming(nvl(typeSettingXml.getIsAssembleTrimming(), typeSetting.isAssembleTrimming()));
                    typeSetting.setAbsenteeFrame(nvl(convertEnum(typeSettingXml.getAbsenteeFrame()), typeSetting.getAbsenteeFrame()));
                    typeSetting.setAbsenteePosition(nvl(convertEnum(typeSettingXml.getAbsenteePosition()), typeSetting.getAbsenteePosition()));
                }
            }

            // スナップ/おまかせ
            {
                // Display type, print type, sample item, background colour and sub-event paging
                // are read only for snap and omakase presets. For other menus those XML values are
                // ignored even when present.
                if(xml.getMenuType().anyMatch(
                        MenuType.SNAP_SERIESE,
                        MenuType.OMAKASE)) {
                    typeSetting.setDisplaySampleType(nvl(convertEnum(typeSettingXml.getDisplaySampleType()), typeSetting.getDisplaySampleType()));
                    typeSetting.setPrintType(nvl(convertEnum(typeSettingXml.getPrintType()), typeSetting.getPrintType()));
                    typeSetting.setSampleItemId(nvl(typeSettingXml.getSampleItemId(), typeSetting.getSampleItemId()));
                    typeSetting.setSampleBackgroundColorId(nvl(typeSettingXml.getSampleBgColorId(), typeSetting.getSampleBackgroundColorId()));
                    typeSetting.setPagingBySubEvent(nvl(typeSettingXml.getSubeventPaging(), typeSetting.isPagingBySubEvent()));
                }
            }

            // デジカメプリントのみ
            {
                if(xml.getMenuType().anyMatch(
                        MenuType.DIGICAME_PRINT)) {
                    typeSetting.setEnhanceAllowed(nvl(typeSettingXml.getIsEnhanceAllowed(), typeSetting.isEnhanceAllowed()));
                    typeSetting.setDatePrint(nvl(typeSettingXml.getIsDatePrint(), typeSetting.isDatePrint()));
                    // For a DIGICAME_PRINT menu the photo type from the XML is replaced by
                    // DIGICAME, whatever the entry declared.
                    typeSetting.setPhotoType(jp.norrolor.neosj.common.entity.order.PhotoType.DIGICAME);
                }
            }

            // 証明のみ
            {
                if(xml.getMenuType().anyMatch(
                        MenuType.SHOMEI)) {
                    // A fresh ShomeiSetting gives the fallbacks here, not any setting the type
                    // setting already carried, and it replaces that setting through
                    // setShomeiSetting.
                    var shomeiSetting = new ShomeiSetting();
                    shomeiSetting.setCreateDataDisc(nvl(typeSettingXml.getIsCreateDataDisc(), shomeiSetting.isCreateDataDisc()));
                    shomeiSetting.setSealPasting(nvl(typeSettingXml.getIsSealPasting(), shomeiSetting.isSealPasting()));
                    shomeiSetting.setPunching(nvl(typeSettingXml.getIsPunching(), shomeiSetting.isPunching()));
                    shomeiSetting.setFileNamePrint(nvl(typeSettingXml.getIsFileNamePrint(), shomeiSetting.isFileNamePrint()));
                    shomeiSetting.setClassCardPrint(nvl(typeSettingXml.getIsClassCardPrint(), shomeiSetting.isClassCardPrint()));
                    shomeiSetting.setAssembleTrimming(nvl(typeSettingXml.getIsAssembleTrimming(), shomeiSetting.isAssembleTrimming()));
                    shomeiSetting.setMarginTrimmingType(nvl(convertEnum(typeSettingXml.getMarginTrimmingType()), shomeiSetting.getMarginTrimmingType()));
                    shomeiSetting.setSchoolBadgeTrimmingType(nvl(convertEnum(typeSettingXml.getSchoolBadgeTrimmingType()), shomeiSetting.getSchoolBadgeTrimmingType()));
                    typeSetting.setShomeiSetting(shomeiSetting);
                }
            }

            // グループのみ
            {
                if(xml.getMenuType().anyMatch(
                        MenuType.GROUP_PHOTO)) {
                    // For GROUP_PHOTO menus the converted photo type is overwritten with
                    // GROUP_PHOTO, so every type setting in such a preset ends up with that type.
                    typeSetting.setPhotoType(jp.norrolor.neosj.common.entity.order.PhotoType.GROUP_PHOTO);
                }
            }

            // Each type setting with a photo type is added once, in XML order, after all blocks
            // that apply to it have run.
            preset.getData().addTypeSettingList(typeSetting);
        });

        return preset;
    }

    /**
     * 写書プリセットを生成する。
     * @param xml Xml
     * @return 写書プリセット
     */
    private jp.norrolor.neosj.common.entity.preset.SyasyokuPreset createSyasyokuPreset(SyasyokuPresetData xml) {
        var preset = new jp.norrolor.neosj.common.entity.preset.SyasyokuPreset();
        preset.setName(xml.getPresetName());

        // 写書設定
        var syasyoku = preset.getData();
        // The fallbacks are the values preset.getData() already holds, so margins and spacings
        // missing from the XML keep those values.
        syasyoku.setMarginTop(nvl(xml.getMarginTop(), syasyoku.getMarginTop()));
        syasyoku.setMarginLeft(nvl(xml.getMarginLeft(), syasyoku.getMarginLeft()));
        syasyoku.setMarginRight(nvl(xml.getMarginRight(), syasyoku.getMarginRight()));
        syasyoku.setMarginBottom(nvl(xml.getMarginBottom(), syasyoku.getMarginBottom()));
        syasyoku.setSpacing1(nvl(xml.getSpacing1(), syasyoku.getSpacing1()));
        syasyoku.setSpacing2(nvl(xml.getSpacing2(), syasyoku.getSpacing2()));

        // Without text entries the preset keeps the margins and spacings set above and the default
        // line texts.
        if(xml.getSyasyokuTexts() == null) { return preset; }
        if(xml.getSyasyokuTexts().getSyasyokuTextList() == null) { return preset; }
        xml.getSyasyokuTexts().getSyasyokuTextList().forEach(textXml -> {
            // Line numbers 1 to 3 choose the line object that is edited in place. Two entries with
            // the same line number both write to it, and the later one wins field by field.
            var item = getSyasyokuItemText(syasyoku, textXml.getLineNo());
            item.setText(nvl(textXml.getText(), item.getText()));
            item.setHorizonAlign(nvl(convertEnum(textXml.getHAlign()), item.getHorizonAlign()));
            item.setVerticalAlign(nvl(convertEnum(textXml.getVAlign()), item.getVerticalAlign()));
            // A font name not found in Fonts.getFontNames() becomes null here, so the line keeps
            // its existing font and does not take the unknown one.
            item.setFontName(nvl(getFontName(textXml.getFontName()), item.getFontName()));
            item.setFontSize(nvl(textXml.getFontSize(), item.getFontSize()));
            // A colour string must pass getColor's format check. For example "#ff0000" has a
            // leading '#', fails it and leaves the colour unchanged.
            item.setFontColor(nvl(getColor(textXml.getFontColor()), item.getFontColor()));
        });

        return preset;
    }

    /**
     * 基本 設定を生成する。
     */
    private void setToBasicConfig() {
        // A missing basic section leaves every basic field as loaded. The lines below then change
        // only the fields the XML supplies.
        var xml = importConfig.getBasicDefault().getBasic();
        if(xml == null) { return; }

        var base = basicDefaultConfig.getBasicConfig();
        // Each setter takes the XML value when it is non-null and otherwise writes back the
        // current value. For example an absent history-days value keeps the loaded retention days.
        base.setHistoryRetentionDays(nvl(xml.getHistoryDays(), base.getHistoryRetentionDays()));
        base.setSampleNoMode(nvl(convertEnum(xml.getSampleNoMode()), base.getSampleNoMode()));
        base.setIsEventMarkUsed(nvl(xml.getEventMark(), base.getIsEventMarkUsed()));
        base.setIsSampleCreated(nvl(xml.getSampleCreate(), base.getIsSampleCreated()));
        base.setIsShowSnapSnap(nvl(xml.getSnDisplay(), base.getIsShowSnapSnap()));
        base.setIsShowSnapPark(nvl(xml.getSpDisplay(), base.getIsShowSnapPark()));
        base.setIsShowOmakase(nvl(xml.getEpDisplay(), base.getIsShowOmakase()));
        base.setIsShowShomei(nvl(xml.getSsDisplay(), base.getIsShowShomei()));
        base.setIsShowGroupPhoto(nvl(xml.getTsDisplay(), base.getIsShowGroupPhoto()));
        base.setIsShowDigicamePrint(nvl(xml.getDpDisplay(), base.getIsShowDigicamePrint()));
        base.setIsShowQuickUpload(nvl(xml.getFcDisplay(), base.getIsShowQuickUpload()));
    }

    /**
     * メニューごとの設定を格納する。
     * @param menuType メニュータイプ
     */
    private void setToMenuConfig(MenuType menuType) {
        // Returns with no change when the XML has no menu config entry for this menu type. If
        // there are several, only the first is used.
        var menuConfig = getMenuConfig(menuType);
        if(menuConfig == null) { return; }

        // All four writers are called for every menu, and each returns at once unless the menu
        // matches. For example SNAP_SERIESE runs the snap and group writers, GROUP_PHOTO only the
        // group one, SHOMEI only the shomei one.
        setToSnapConfig(menuConfig, menuType);
        setToGroupConfig(menuConfig, menuType);
        setToDigicameConfig(menuConfig, menuType);
        setToShomeiConfig(menuConfig, menuType);
    }

    /**
     * スナップ系のメニュー設定を生成する。
     * @param menuConfig メニュー
     * @param menuType メニュータイプ
     */
    private void setToSnapConfig(MenuConfig menuConfig, MenuType menuType) {
        if(!menuType.anyMatch(
                MenuType.SNAP_SERIESE,
                MenuType.OMAKASE)) { return; }

        // Only the SNAP photo-type entry of the menu config is read here. A missing entry leaves
        // the holder's snap config untouched.
        var gsc = getGoodsSampleConfig(menuConfig, PhotoType.SNAP);
        if(gsc == null) { return; }

        // getGoodsSampleConfigHolderOf returns null for menus it does not list, but the menu check
        // above limits this call to SNAP_SERIESE and OMAKASE, which it handles.
        var base = getGoodsSampleConfigHolderOf(menuType).getGoodsSampleConfig(PhotoType.SNAP.convert());

        // A null UseItems keeps the loaded map, but a present, empty list yields an empty map,
        // which replaces it completely. Entries are never merged.
        base.setUseItemSelectedMap(nvl(createUseItemSelectedMap(gsc.getUseItems()), base.getUseItemSelectedMap()));
        base.setItemId(nvl(gsc.getDefaultItem(), base.getItemId()));
        base.setIsAssembleMonitorJudge(nvl(gsc.getIsAssembleMonitorJudge(), base.getIsAssembleMonitorJudge()));
        base.setIsAssembleSyasyoku(nvl(gsc.getIsAssembleSyasyoku(), base.getIsAssembleSyasyoku()));
        base.setDisplaySampleType(nvl(convertEnum(gsc.getDisplaySampleType()), base.getDisplaySampleType()));
        base.setPrintTypeSelection(nvl(convertEnum(gsc.getPrintTypeSelection()), base.getPrintTypeSelection()));
        base.setUseSampleBackgroundColorSelectedMap(nvl(createUseSampleBackgroundColorSelectedMap(gsc.getUseSampleBgColors()), base.getUseSampleBackgroundColorSelectedMap()));
        base.setUseSampleItemSelectedMap(nvl(createUseSampleItemSelectedMap(gsc.getUseSampleItems()), base.getUseSampleItemSelectedMap()));
        base.setPagingBySubEvent(nvl(gsc.getSubeventPaging(), base.isPagingBySubEvent()));
    }

    /**
     * グループの設定（メニュー設定）を生成する。
     * @param menuConfig メニュー
     * @param menuType メニュータイプ
     */
    private void setToGroupConfig(MenuConfig menuConfig, MenuType menuType) {
        // Group settings exist for snap, omakase and group-photo menus, and all three map to a
        // holder in getGoodsSampleConfigHolderOf.
        if(!menuType.anyMatch(
                MenuType.SNAP_SERIESE,
                MenuType.OMAKASE,
                MenuType.GROUP_PHOTO)) { return; }

        var gsc = getGoodsSampleConfig(menuConfig, PhotoType.GROUP);
        if(gsc == null) { return; }

        // The GROUP config inside the menu's own holder is edited, so snap, omakase and
        // group-photo each keep separate group settings.
        var base = getGoodsSampleConfigHolderOf(menuType).getGoodsSampleConfig(PhotoType.GROUP.convert());

        base.setIsAssembleTrimming(nvl(gsc.getIsAssembleTrimming(), base.getIsAssembleTrimming()));
        base.setIsAssembleMonitorJudge(nvl(gsc.getIsAssembleMonitorJudge(), base.getIsAssembleMonitorJudge()));
        base.setUseItemSelectedMap(nvl(createUseItemSelectedMap(gsc.getUseItems()), base.getUseItemSelectedMap()));
        base.setItemId(nvl(gsc.getDefaultItem(), base.getItemId()));
        base.setAbsenteeFrame(nvl(convertEnum(gsc.getAbsenteeFrame()), base.getAbsenteeFrame()));
        base.setAbsenteePosition(nvl(convertEnum(gsc.getAbsenteePosition()), base.getAbsenteePosition()));

        // Syasyoku, display, print, sample and paging fields are copied only for snap and omakase.
        // For GROUP_PHOTO the XML values for them are not read.
        if(menuType.anyMatch(
                MenuType.SNAP_SERIESE,
                MenuType.OMAKASE)) {
            base.setIsAssembleSyasyoku(nvl(gsc.getIsAssembleSyasyoku(), base.getIsAssembleSyasyoku()));
            base.setDisplaySampleType(nvl(convertEnum(gsc.getDisplaySampleType()), base.getDisplaySampleType()));
            base.setPrintTypeSelection(nvl(convertEnum(gsc.getPrintTypeSelection()), base.getPrintTypeSelection()));
            base.setUseSampleBackgroundColorSelectedMap(nvl(createUseSampleBackgroundColorSelectedMap(gsc.getUseSampleBgColors()), base.getUseSampleBackgroundColorSelectedMap()));
            base.setUseSampleItemSelectedMap(nvl(createUseSampleItemSelectedMap(gsc.getUseSampleItems()), base.getUseSampleItemSelectedMap()));
            base.setPagingBySubEvent(nvl(gsc.getSubeventPaging(), base.isPagingBySubEvent()));
        }
    }

    /**
     * デジカメの設定（メニュー設定）を生成する。
     * @param menuConfig メニュー
     * @param menuType メニュータイプ
     */
    private void setToDigicameConfig(MenuConfig menuConfig, MenuType menuType) {
        if(!menuType.anyMatch(
                MenuType.DIGICAME_PRINT)) { return; }

        var dic = menuConfig.getDigicameConfig();
        if(dic == null) { return; }

        // Digicame values go into the shared DigicamePrintConfig of basicDefaultConfig, not into a
        // goods sample holder.
        var base = basicDefaultConfig.getDigicamePrintConfig();
        base.setIsEnhanceAllowed(nvl(dic.getIsEnhanceAllowed(), base.getIsEnhanceAllowed()));
        base.setIsAssembleMonitorJudge(nvl(dic.getIsAssembleMonitorJudge(), base.getIsAssembleMonitorJudge()));
        base.setUseItemSelectedMap(nvl(createUseItemSelectedMap(dic.getUseItems()), base.getUseItemSelectedMap()));
        base.setItemId(nvl(dic.getDefaultItem(), base.getItemId()));
    }

    /**
     * 証明の設定（メニュー設定）を生成する。
     * @param menuConfig メニュー
     * @param menuType メニュータイプ
     */
    private void setToShomeiConfig(MenuConfig menuConfig, MenuType menuType) {
        if(!menuType.anyMatch(
                MenuType.SHOMEI)) { return; }

        var shc = menuConfig.getShomeiConfig();
        if(shc == null) { return; }

        // Shomei values are written to basicDefaultConfig's shomei config, with the same nvl
        // fallback on each field.
        var base = basicDefaultConfig.getShomeiConfig();
        base.setIsCreateDataDisc(nvl(shc.getIsCreateDataDisc(), base.getIsCreateDataDisc()));
        base.setIsSealPasting(nvl(shc.getIsSealPasting(), base.getIsSealPasting()));
        base.setIsPunching(nvl(shc.getIsPunching(), base.getIsPunching()));
        base.setIsFileNamePrint(nvl(shc.getIsFileNamePrint(), base.getIsFileNamePrint()));
        base.setIsClassCardPrint(nvl(shc.getIsClassCardPrint(), base.getIsClassCardPrint()));
        base.setIsAssembleTrimming(nvl(shc.getIsAssembleTrimming(), base.getIsAssembleTrimming()));
        base.setMarginTrimmingType(nvl(convertEnum(shc.getMarginTrimmingType()), base.getMarginTrimmingType()));
        base.setSchoolBadgeTrimmingType(nvl(convertEnum(shc.getSchoolBadgeTrimmingType()), base.getSchoolBadgeTrimmingType()));
        // For shomei, the use-items map and the default item fill the name-tag item fields, the
        // same XML parts that the other menus use for their item selection.
        base.setItemsNameTagIdSelectedMap(nvl(createUseItemSelectedMap(shc.getUseItems()), base.getItemsNameTagIdSelectedMap()));
        base.setItemsNameTagId(nvl(shc.getDefaultItem(), base.getItemsNameTagId()));
    }

    /**
     * 写書の設定を生成する。
     */
    private void setToSyasyokuConfig() {
        var xml = importConfig.getBasicDefault().getSyasyokuConfig();
        if(xml == null) { return; }

        var base = basicDefaultConfig.getSyasyokuConfig();

        // A null or unconvertible-to-null mode keeps the loaded syasyoku mode.
        base.setSyasyokuMode(nvl(convertEnum(xml.getDefaultMode()), base.getSyasyokuMode()));
        base.setMarginTop(nvl(xml.getMarginTop(), base.getMarginTop()));
        base.setMarginRight(nvl(xml.getMarginRight(), base.getMarginRight()));
        base.setMarginLeft(nvl(xml.getMarginLeft(), base.getMarginLeft()));
        base.setMarginBottom(nvl(xml.getMarginBottom(), base.getMarginBottom()));
        // The XML's spacing1 and spacing2 map to the upper and lower line spaces.
        base.setLineSpaceUpper(nvl(xml.getSpacing1(), base.getLineSpaceUpper()));
        base.setLineSpaceLower(nvl(xml.getSpacing2(), base.getLineSpaceLower()));
        base.setHAlign(nvl(convertEnum(xml.getHAlign()), base.getHAlign()));
        base.setVAlign(nvl(convertEnum(xml.getVAlign()), base.getVAlign()));
        base.setFontName(nvl(getFontName(xml.getFontName()), base.getFontName()));
        base.setFontColor(nvl(getColor(xml.getFontColor()), base.getFontColor()));
    }

    /**
     * サブイベントの設定を生成する。
     */
    private void setToSubEventConfig() {
        var xml = importConfig.getBasicDefault().getSubEventConfig();
        if(xml == null) { return; }

        var base = basicDefaultConfig.getSubEventConfig();

        // Both sub-event fields fall back one by one, so an XML with only a sort unit keeps the
        // loaded sort direction.
        base.setSortUnit(nvl(convertEnum(xml.getSortUnit()), base.getSortUnit()));
        base.setIsAsc(nvl(xml.getIsAsc(), base.getIsAsc()));
    }

    /**
     * Xmlから使用アイテムの設定を生成されたマップを生成する。
     * @param useItems UseItems
     * @return 使用アイテムマップ
     */
    private Map<String, Boolean> createUseItemSelectedMap(UseItems useItems) {
        // Null, not an empty map, is returned for a missing element or list, so the caller's nvl
        // keeps the existing map.
        if(useItems == null) { return null; }
        if(useItems.getUseItemList() == null) { return null; }

        // A new map is built on each call, so the result shares no state with the XML objects or
        // the config it replaces.
        var map = new HashMap<String, Boolean>();
        useItems.getUseItemList().stream().forEach(e -> {
            // When two entries have the same id the later one overwrites the earlier, so the last
            // occurrence in the XML decides.
            map.put(e.getId(), e.isUse());
        });
        return map;
    }

    /**
     * Xmlから使用サンプル背景色の設定を生成されたマップを生成する。
     * @param useSampleBgColors UseSampleBgColors
     * @return 使用サンプル背景色マップ
     */
    private Map<String, Boolean> createUseSampleBackgroundColorSelectedMap(UseSampleBgColors useSampleBgColors) {
        // Same null-versus-empty rule as createUseItemSelectedMap: null keeps the old map, an
        // empty list replaces it with an empty one.
        if(useSampleBgColors == null) { return null; }
        if(useSampleBgColors.getUseSampleBgColorList() == null) { return null; }

        var map = new HashMap<String, Boolean>();
        useSampleBgColors.getUseSampleBgColorList().stream().forEach(e -> {
            map.put(e.getId(), e.isUse());
        });
        return map;
    }

    /**
     * Xmlから使用サンプルアイテムの設定を生成されたマップを生成する。
     * @param useSampleItems UseSampleItems
     * @return 使用サンプルアイテムマップ
     */
    private Map<String, Boolean> createUseSampleItemSelectedMap(UseSampleItems useSampleItems) {
        // Same rule again for sample items: null means keep, an empty list means clear.
        if(useSampleItems == null) { return null; }
        if(useSampleItems.getUseSampleItemList() == null) { return null; }

        var map = new HashMap<String, Boolean>();
        useSampleItems.getUseSampleItemList().stream().forEach(e -> {
            map.put(e.getId(), e.isUse());
        });
        return map;
    }

    /**
     * メニュータイプに応じた商品サンプル生成設定を取得する。
     * @param menuType メニュータイプ
     * @return 商品サンプル生成設定ホルダ
     */
    private GoodsSampleConfigHolder getGoodsSampleConfigHolderOf(MenuType menuType) {
        // Only these three menus have a goods sample holder. Any other menu falls through to null.
        if(MenuType.SNAP_SERIESE.equals(menuType)) {
            return basicDefaultConfig.getSnaSeriesConfig();
        } else if(MenuType.OMAKASE.equals(menuType)) {
            return basicDefaultConfig.getOmakaseConfig();
        } else if(MenuType.GROUP_PHOTO.equals(menuType)) {
            return basicDefaultConfig.getGroupPhotoConfig();
        }
        return null;
    }

    /**
     * メニュー設定を取得する。
     * @param menuType メニュータイプ
     * @return メニュー設定
     */
    private MenuConfig getMenuConfig(MenuType menuType) {
        // Finds the first menu config whose XML menu type equals the argument, or null when none
        // matches.
        return importConfig.getBasicDefault().getMenueConfigs().getMenuConfigList()
                .stream().filter(m -> menuType.equals(m.getMenuType())).findFirst().orElse(null);
    }

    /**
     * 商品サンプル生成設定を取得する。
     * @param menuConfig メニュー設定
     * @param photoType 写真タイプ
     * @return 商品サンプル生成設定
     */
    private GoodsSampleConfig getGoodsSampleConfig(MenuConfig menuConfig, PhotoType photoType) {
        // Picks the first goods sample config with the given photo type. Later duplicates for the
        // same photo type are ignored.
        return menuConfig.getGoodsSampleConfigs().getGoodsSampleConfigList()
                .stream().filter(g -> photoType.equals(g.getPhotoType())).findFirst().orElse(null);
    }

    /**
     * 写書テキスト設定を取得する。
     * @param syasyoku 写書設定
     * @param lineNo 印字行
     * @return 写書テキスト設定
     */
    private SyasyokuItemText getSyasyokuItemText(SyasyokuDataDetail3Lines syasyoku, int lineNo) {
        switch(lineNo) {
        case 1: return syasyoku.getLine1();
        case 2: return syasyoku.getLine2();
        case 3: return syasyoku.getLine3();
        default: return null;
        }
    }

    /**
     * フォント名が有効な値の場合、フォント名を返す。
     * @param fontName フォント名
     * @return フォント名
     */
    private String getFontName(String fontName) {
        // A linear search of the installed font names with exact, case-sensitive matching. A null
        // name is not found and gives null.
        var isExists = Arrays.asList(Fonts.getFontNames()).contains(fontName);
        return isExists ? fontName : null;
    }

    /**
     * 色コードが有効な値の場合、色を返す。
     * @param colorString 色コード
     * @return 色
     */
    private Color getColor(String colorString) {
        // Accepts exactly six or exactly three hex digits with no '#' and nothing around them.
        // Null, "12345" and "#abc" all give null, so the caller keeps its current colour.
        if(colorString == null || !colorString.matches("^[0-9a-fA-F]{6}$|^[0-9a-fA-F]{3}$")) { return null; }
        // Color.web is reached only with a string that passed the check above, so it is not given
        // free-form input.
        return Color.web(colorString);
    }

    /**
     * ２つの引数のうち、nullでない方を返す。
     * @param <T> 型
     * @param v1 値１
     * @param v2 値２
     * @return 値１または値２
     */
    private <T> T nvl(T v1, T v2) {
        // Returns v1 if it is not null, otherwise v2. If both are null the result is null, and a
        // setter taking a primitive would then fail on unboxing.
        return v1 == null ? v2 : v1;
    }

    /**
     * XMLのEnumでオブジェクトの値のEnumに変換する。
     * @param <T> 型
     * @param value XMLのEnum
     * @return オブジェクトの値のEnum
     */
    private <T> T convertEnum(ConvertibleXmlToApp<T> value) {
        // Lets callers pass optional XML enum fields directly: a missing value stays null and
        // reaches nvl, which then keeps the current setting.
        if(value == null) { return null; }
        return value.convert();
    }

    /**
     * 基本/デフォルトを取得する。
     * @return 基本/デフォルト
     */
    public BasicDefaultConfig getBasicDefaultConfig() {
        // Returns the instance built in the constructor and edited during conversion, not a copy.
        return basicDefaultConfig;
    }

    /**
     * 商品サンプル作成プリセット設定を取得する。
     * @return 商品サンプル作成プリセット設定
     */
    public Map<jp.norrolor.neosj.common.entity.order.MenuType, List<GoodsSamplePreset>> getGoodsSamplePresetConfigMap() {
        // Never null after construction. Menus with no presets have no key in the map.
        return goodsSamplePresetConfigMap;
    }

    /**
     * 写書プリセット設定を取得する。
     * @return 写書プリセット設定
     */
    public Map<jp.norrolor.neosj.common.entity.order.MenuType, List<jp.norrolor.neosj.common.entity.preset.SyasyokuPreset>> getSyasyokuPresetConfigMap() {
        // Like the goods preset map: never null, and keyed only by menus that had at least one
        // accepted preset.
        return syasyokuPresetConfigMap;
    }
}
