/*
 * Builds the NetEvent object tree for an order from its event, send info, subevents, photos,
 * syasyoku data and middle categories. generate fills event-level fields and calls one builder per
 * section; sub-sections are built by nested helpers that turn each order entity into its net
 * counterpart, converting numbers to strings. Sections that do not apply come back as null: Web
 * publication outside omakase, string images without syasyoku input groups, and subevent groups
 * without middle categories. Image and subevent-group entries link to string images and subevents
 * through shared seq values. Each call builds new objects, and the receiving date is the current
 * date at call time.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Absentee;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Absentees;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.EventPublication;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.HorzImage;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Image;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Images;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.NetEvent;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.StringImage;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.StringImages;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEventGroup;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEventGroups;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEvents;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Text;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.Texts;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.VertImage;
import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.util.DateUtils;

/**
 * net_event.xml の内容（NetEvent）を生成するクラス
 */
public class NetEventGenerator {
    /**
     * Source of all data; send info and event are read from it once in the constructor and kept
     * for every later generate call.
     */
    private final Order order;
    private final SendOrderInfo sendOrderInfo;
    private final Event orderEvent;

    public NetEventGenerator(Order order) {
        this.order = order;
        this.sendOrderInfo = order.getSendOrderInfo();
        this.orderEvent = order.getEvent();
    }

    public NetEvent generate() {
        NetEvent netEvent = new NetEvent();
        netEvent.setId(orderEvent.getId());
        netEvent.setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));
        netEvent.setEventName(order.getName());
        netEvent.setEventMark(orderEvent.getMarkValue());
        netEvent.setEventerId(orderEvent.getEventerId());
        // The current date when generate runs, not a date taken from the order.
        netEvent.setReceivingDate(DateUtils.getNowString("yyyy-MM-dd"));
        netEvent.setEventPublication(createEventPublication());
        netEvent.setSubEvents(createSubEvents());
        netEvent.setStringImages(createStringImages());
        netEvent.setSubEventGroups(createSubEventGroups());
        netEvent.setSampleNoMode(order.getSampleNoMode().getCode());
        // Import mode comes from MediaWriter, not from this class.
        netEvent.setImportMode(MediaWriter.getImportMode(order));
        return netEvent;
    }

    /**
     * Web公開情報を生成する（おまかせのみ）
     */
    private EventPublication createEventPublication() {
        // Non-omakase orders get a null publication section.
        if (!order.getMenuType().isOmakase()) {
            return null;
        }

        EventPublication eventPublication = new EventPublication();
        // A null Web-use flag counts as false and is written as "0".
        boolean isWebUse = Boolean.TRUE.equals(orderEvent.getWebUseFlg());
        eventPublication.setWebUse(isWebUse ? "1" : "0");
        // Dates are set only when Web use is on, each only when present; the start keeps its time
        // ("yyyy-MM-dd HH:mm:ss") while the end is a date only ("yyyy-MM-dd").
        if (isWebUse) {
            if (orderEvent.getOrderStartDateTime() != null) {
                eventPublication.setStartDate(DateUtils.dateTimeToString(orderEvent.getOrderStartDateTime(), "yyyy-MM-dd HH:mm:ss"));
            }
            if (orderEvent.getOrderEndDate() != null) {
                eventPublication.setEndDate(orderEvent.getOrderEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            }
        }
        return eventPublication;
    }

    private SubEvents createSubEvents() {
        SubEvents subEvents = new SubEvents();

        // One net SubEvent per order subevent, in getAllSubEvent order; the net type is fully
        // qualified because the order SubEvent type is imported under the same simple name.
        List<jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEvent> subEventList = order.getAllSubEvent()
                .map(s -> createSubEvent(s))
                .collect(Collectors.toList());

        subEvents.setSubEventList(subEventList);
        return subEvents;
    }

    private jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEvent createSubEvent(SubEvent subEvent) {
        GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
        jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEvent netSubEvent =
                new jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.SubEvent();

        netSubEvent.setSeq(String.valueOf(subEvent.getSeq()));
        // A new NetOrderGenerator is created per subevent only to map its photo type to a category
        // code.
        netSubEvent.setCategory(new NetOrderGenerator(order).getCategoryType(subEvent.getPhotoType()).getCode());
        // The group seq is the middle category's seq, the same value createSubEventGroup writes,
        // which links the subevent to its group; it is set under the same condition that makes
        // createSubEventGroups emit groups.
        if (order.isMiddleCategoryUsed()) {
            netSubEvent.setGroupSeq(String.valueOf(subEvent.getMiddleCategory().getSeq()));
        }
        netSubEvent.setSubeventName(subEvent.getName());
        netSubEvent.setImages(createImages(subEvent, typeSetting));
        // The sample number range is the subevent's minimum and maximum sample numbers.
        netSubEvent.setStartSampleNo(String.valueOf(subEvent.getMinSampleNumber()));
        netSubEvent.setEndSampleNo(String.valueOf(subEvent.getMaxSampleNumber()));
        // The enhance flag is written only for digicame print menus, from the subevent's type
        // setting.
        if (order.getMenuType().isDigicamePrint()) {
            netSubEvent.setEnhance(typeSetting.isEnhanceAllowed() ? "1" : "0");
        }

        return netSubEvent;
    }

    private Images createImages(SubEvent subEvent, GoodsSampleTypeSetting typeSetting) {
        Images images = new Images();

        // Images keep the order given by getSortedOrderPhotoInfoStream; the subevent's type
        // setting is passed down to decide syasyoku linking.
        List<Image> imageList = subEvent.getSortedOrderPhotoInfoStream()
                .map(p -> createImage(p, typeSetting))
                .collect(Collectors.toList());

        images.setImageList(imageList);
        return images;
    }

    private Image createImage(OrderPhotoInfo photoInfo, GoodsSampleTypeSetting typeSetting) {
        Image image = new Image();
        image.setSeq(String.valueOf(photoInfo.getSeq()));
        image.setId(photoInfo.getId());
        // A null sample number leaves the field unset rather than writing "null".
        if (photoInfo.getSampleNo() != null) {
            image.setSampleNo(String.valueOf(photoInfo.getSampleNo()));
        }
        image.setFileName(photoInfo.getName());

        // 写植と紐づく場合は写植データの連番を設定する
        SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
        // Links only when the type setting assembles syasyoku and the photo has syasyoku data; the
        // seq equals the one createStringImage writes for that data.
        if (typeSetting.isAssembleSyasyoku() && syasyokuData != null) {
            image.setStringImageSeq(String.valueOf(syasyokuData.getSeq()));
        }

        // The absentees element exists only for photos with absentees, one entry per absentee
        // photo.
        if (photoInfo.hasAbsentee()) {
            Absentees absentees = new Absentees();
            absentees.setAbsenteeList(photoInfo.getAbsenteePhotoInfoStream()
                    .map(ap -> createAbsentee(ap))
                    .collect(Collectors.toList()));
            image.setAbsentees(absentees);
        }

        return image;
    }

    private Absentee createAbsentee(AbsenteePhotoInfo photoInfo) {
        Absentee absentee = new Absentee();
        absentee.setSeq(String.valueOf(photoInfo.getSeq()));
        absentee.setId(photoInfo.getId());
        absentee.setFileName(photoInfo.getName());
        return absentee;
    }

    private StringImages createStringImages() {
        List<String> inputGroupList = order.getSyasyokuInputGroupList();
        // No input groups means no string images section at all.
        if (inputGroupList.isEmpty()) {
            return null;
        }

        StringImages stringImages = new StringImages();
        // One StringImage per input group in list order, each built from the syasyoku data looked
        // up by that group.
        List<StringImage> stringImageList = inputGroupList.stream()
                .map(inputGroup -> createStringImage(order.getSyasyokuData(inputGroup)))
                .collect(Collectors.toList());

        stringImages.setStringImageList(stringImageList);
        return stringImages;
    }

    private StringImage createStringImage(SyasyokuData syasyokuData) {
        StringImage stringImage = new StringImage();
        stringImage.setSeq(String.valueOf(syasyokuData.getSeq()));
        stringImage.setMode(String.valueOf(syasyokuData.getSyasyokuMode().getCode()));

        // 縦位置
        SyasyokuDataDetail portraitDetail = syasyokuData.getPortraitDetail();
        // Portrait and landscape details are built the same way: logo id only when a logo item
        // exists, width and height left null when unset.
        VertImage vertImage = new VertImage();
        vertImage.setId(portraitDetail.getId());
        if (portraitDetail.getLogoItem() != null) {
            vertImage.setLogoId(portraitDetail.getLogoItem().getId());
        }
        vertImage.setWidth(toStringOrNull(portraitDetail.getWidth()));
        vertImage.setHeight(toStringOrNull(portraitDetail.getHeight()));
        vertImage.setTexts(createTexts(portraitDetail));
        stringImage.setVertImage(vertImage);

        // 横位置
        SyasyokuDataDetail landscapeDetail = syasyokuData.getLandscapeDetail();
        HorzImage horzImage = new HorzImage();
        horzImage.setId(landscapeDetail.getId());
        if (landscapeDetail.getLogoItem() != null) {
            horzImage.setLogoId(landscapeDetail.getLogoItem().getId());
        }
        horzImage.setWidth(toStringOrNull(landscapeDetail.getWidth()));
        horzImage.setHeight(toStringOrNull(landscapeDetail.getHeight()));
        horzImage.setTexts(createTexts(landscapeDetail));
        stringImage.setHorzImage(horzImage);

        return stringImage;
    }

    private Texts createTexts(SyasyokuDataDetail detail) {
        List<SyasyokuItemText> textItems = detail.getTextItems();
        // A null or empty text list yields null Texts instead of an empty element.
        if (textItems == null || textItems.isEmpty()) {
            return null;
        }

        // Counts from 1 within each detail; a counter object is used because the lambda cannot
        // change a local int. Three text items give seqs 1, 2, 3, and the landscape detail starts
        // again at 1.
        AtomicInteger seq = new AtomicInteger(1);
        List<Text> textList = new ArrayList<>();
        textItems.forEach(item -> {
            Text text = new Text();
            text.setSeq(String.valueOf(seq.getAndIncrement()));
            text.setText(item.getText());
            textList.add(text);
        });

        Texts texts = new Texts();
        texts.setTextList(textList);
        return texts;
    }

    private SubEventGroups createSubEventGroups() {
        // Without middle categories no groups are emitted, matching the condition on group seq in
        // createSubEvent.
        if (!order.isMiddleCategoryUsed()) {
            return null;
        }

        SubEventGroups subEventGroups = new SubEventGroups();
        List<SubEventGroup> subEventGroupList = order.getAllMiddleCategoryStream()
                .map(m -> createSubEventGroup(m))
                .collect(Collectors.toList());

        subEventGroups.setSubEventGroupList(subEventGroupList);
        return subEventGroups;
    }

    private SubEventGroup createSubEventGroup(MiddleCategory middleCategory) {
        SubEventGroup subEventGroup = new SubEventGroup();
        subEventGroup.setSeq(String.valueOf(middleCategory.getSeq()));
        subEventGroup.setSubEventGroupName(middleCategory.getName());
        return subEventGroup;
    }

    private String toStringOrNull(Integer value) {
        // Keeps null as null; String.valueOf on a null Integer would give the text "null".
        return value == null ? null : String.valueOf(value);
    }
}
