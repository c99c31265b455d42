/*
 * Renders the three caption types (3-line, free, image) to JPEGs the way the send does, and checks
 * the files by counting pixels. Each test fills in a caption's detail, commits it to the photo's
 * order where needed, and writes a detail through render. render calls outputToFile on the FX
 * thread and reads the JPEG back. dark and a red test decide which pixels count, countPixels
 * counts them over a rectangle, and png makes half- or fully-filled source images for the logo and
 * the image caption.
 */
package jp.norrolor.neosj.feature.syasyoku;

import static jp.norrolor.neosj.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.*;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.util.ScaleUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 写植(3行・自由・画像)を送信用の _H/_V 画像に描画する処理のテスト。
 */
public class SyasyokuRenderTest {

    /**
     * Folder for generated PNGs and some rendered JPEGs, shared by all tests.
     */
    static Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        FxTestSupport.startFx();
        TestEnv.login();
        // Fonts must be set up before any caption text is drawn.
        Fonts.init();
        dir = Files.createTempDirectory("syasyoku");
    }

    /** 写植ありのスナップ商品(L判 写植入り)を選んだ注文に、写真を1枚振り分ける */
    static OrderPhotoInfo snapPhoto(int width, int height, Integer exifOrientation) throws Exception {
        // TestEnv builds the photo already placed in an order whose SNAP item has a caption; the
        // EXIF orientation is null when unknown.
        OrderPhotoInfo photo = TestEnv.captionedSnapPhoto(width, height);
        photo.setExifOrientation(exifOrientation);
        return photo;
    }

    /** 送信時(SendOrderThread.createStringImages)と同じく明細をJPEGに出力して読み戻す */
    static BufferedImage render(SyasyokuDataDetail detail, File file) throws Exception {
        // fx needs a lambda that returns a value, so null is returned after writing the file.
        fx(() -> {
            detail.outputToFile(file);
            return null;
        });
        return ImageIO.read(file);
    }

    /**
     * Counts pixels in the half-open box [x0,x1)×[y0,y1) that match the predicate; for example,
     * (0,0,2,2) tests four pixels.
     */
    static int countPixels(BufferedImage img, int x0, int y0, int x1, int y1, IntPredicate rgb) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += rgb.test(img.getRGB(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** 左から fill 幅だけ color で塗った白い画像ファイル */
    static File png(String name, int w, int h, Color color, int fill) throws Exception {
        // TYPE_INT_RGB has no alpha; with fill equal to w the whole image is colored, and with
        // fill 200 of w 400 the left half is.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        g.fillRect(0, 0, fill, h);
        File file = dir.resolve(name).toFile();
        ImageIO.write(img, "png", file);
        return file;
    }

    /**
     * A pixel is dark only when all three channels are below 100; pure red 0xFF0000 is not dark,
     * so a red logo never counts as dark.
     */
    static boolean dark(int rgb) {
        return ((rgb >> 16) & 0xff) < 100 && ((rgb >> 8) & 0xff) < 100 && (rgb & 0xff) < 100;
    }

    @Test
    void threeLineCaptionCommittedToTheOrderIsRenderedForBothOrientations() throws Exception {
        OrderPhotoInfo photo = snapPhoto(600, 400, null);
        SyasyokuInput3LineService service = fx(() -> new SyasyokuInput3LineService(List.of(photo)));
        SyasyokuDataDetail3Lines detail = (SyasyokuDataDetail3Lines) service.getSyasyokuDataDetail();
        // 画面では各行のラベルの座標がデータに戻される。1行目だけ入力し、写植枠の上半分に置く
        double w = ScaleUtils.mmToPx(detail.getWidth());
        double h = ScaleUtils.mmToPx(detail.getHeight());
        detail.getLine1().setText("さくら幼稚園 WWWW");
        for (SyasyokuItemText line : List.of(detail.getLine1(), detail.getLine2(), detail.getLine3())) {
            line.setX(0d);
            line.setY(0d);
            line.setWidth(w);
            line.setHeight(h / 2);
        }

        service.commitToOrder(photo.getOrder());

        Order order = photo.getOrder();
        // The photo's input group is the only caption group in the order.
        assertEquals(List.of(photo.getSyasyokuInputGroup()), order.getSyasyokuInputGroupList());
        SyasyokuData data = order.getSyasyokuData(photo.getSyasyokuInputGroup());
        assertEquals("さくら幼稚園 WWWW", data.getPortraitDetail().getInputtedText());
        // The caption image folder is created before the files are written into it.
        order.getSyasyokuImageDir().mkdirs();
        BufferedImage landscape = render(data.getLandscapeDetail(), order.getSyasyokuLandscapeFile(photo.getSyasyokuInputGroup()));
        BufferedImage portrait = render(data.getPortraitDetail(), order.getSyasyokuPortraitFile(photo.getSyasyokuInputGroup()));

        // 300dpiで写植枠の大きさ、文字は上半分にだけ描かれる
        assertEquals((int) Math.floor(ScaleUtils.mmToPrintPx(detail.getWidth())), landscape.getWidth());
        assertEquals((int) Math.floor(ScaleUtils.mmToPrintPx(detail.getHeight())), landscape.getHeight());
        int half = landscape.getHeight() / 2;
        assertTrue(countPixels(landscape, 0, 0, landscape.getWidth(), half, SyasyokuRenderTest::dark) > 200);
        // Nothing dark from five rows below the middle to the bottom; the five rows just under the
        // middle are not checked.
        assertEquals(0, countPixels(landscape, 0, half + 5, landscape.getWidth(), landscape.getHeight(), SyasyokuRenderTest::dark));
        // The portrait image is only checked for drawn text, not for its layout.
        assertTrue(countPixels(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), SyasyokuRenderTest::dark) > 200);
    }

    @Test
    void freeCaptionDrawsItsTextAndLogoWhereTheyWerePlaced() throws Exception {
        OrderPhotoInfo photo = snapPhoto(600, 400, null);
        SyasyokuInputFreeService service = fx(() -> new SyasyokuInputFreeService(List.of(photo)));
        SyasyokuDataDetailFree detail = (SyasyokuDataDetailFree) service.getSyasyokuDataDetail();
        double w = ScaleUtils.mmToPx(detail.getWidth());
        double h = ScaleUtils.mmToPx(detail.getHeight());
        // 文字は左半分、ロゴ(赤)は右半分
        SyasyokuItemText text = detail.getItemTextDefault().clone();
        text.setText("WWW");
        text.setHorizonAlign(HorizonAlignType.CENTER);
        text.setVerticalAlign(VerticalAlignType.MIDDLE);
        text.setX(0d);
        text.setY(0d);
        text.setWidth(w / 2);
        text.setHeight(h);
        detail.addItemText(text);
        File logoFile = png("logo.png", 40, 40, Color.RED, 40);
        SyasyokuItemImage logo = fx(() -> {
            SyasyokuItemImage i = new SyasyokuItemImage();
            i.setOrigFile(logoFile);
            return i;
        });
        // The 10x10 logo is centred at (3w/4, h/2), the middle of the right half.
        logo.setX(w * 3 / 4 - 5);
        logo.setY(h / 2 - 5);
        logo.setWidth(10d);
        logo.setHeight(10d);
        detail.setLogoImage(logo);
        fx(() -> {
            detail.saveLogoImage(photo.getOrder().getSaveDir(), logo.getImage(), "png");
            return null;
        });
        // saveLogoImage copies the logo into the order's save folder.
        assertTrue(logo.getCopiedFile().exists());

        BufferedImage img = render(detail, dir.resolve("free.jpg").toFile());
        int mid = img.getWidth() / 2;
        assertTrue(countPixels(img, 0, 0, mid, img.getHeight(), SyasyokuRenderTest::dark) > 50);
        // The right half has no dark pixels, since the red logo does not count as dark.
        assertEquals(0, countPixels(img, mid, 0, img.getWidth(), img.getHeight(), SyasyokuRenderTest::dark));
        // Red means R above 200 and G below 80; the logo must give more than 100 such pixels.
        assertTrue(countPixels(img, mid, 0, img.getWidth(), img.getHeight(),
                rgb -> ((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 80) > 100);
    }

    @Test
    void portraitOnlyImageCaptionIsAlsoUsedForLandscape() throws Exception {
        // EXIFで向きの分かるタテ写真だけなら、タテ用の写植画像だけを入力する
        OrderPhotoInfo photo = snapPhoto(400, 600, 1);
        SyasyokuInputImageService service = fx(() -> new SyasyokuInputImageService(List.of(photo)));
        assertEquals(PhotoOrientation.PORTRAIT, service.getCurrentPhotoOrientation());
        assertFalse(service.needsNextOrientationInput());
        // A 400x40 caption image whose left half is black.
        File capFile = png("caption.png", 400, 40, Color.BLACK, 200);
        SyasyokuDataDetailImage detail = (SyasyokuDataDetailImage) service.getSyasyokuDataDetail();
        SyasyokuItemImage item = fx(() -> {
            SyasyokuItemImage i = new SyasyokuItemImage();
            i.setOrigFile(capFile);
            return i;
        });
        // 画面では写植枠の幅に合わせた表示の大きさがデータに戻される
        item.setX(0d);
        item.setY(0d);
        // The displayed size keeps the source's 10:1 aspect ratio: the frame width, and a tenth of
        // it as height.
        item.setWidth(ScaleUtils.mmToPx(detail.getWidth()));
        item.setHeight(ScaleUtils.mmToPx(detail.getWidth()) / 10);
        detail.setSyasyokuImage(item);

        service.commitToOrder(photo.getOrder());

        SyasyokuData data = photo.getOrder().getSyasyokuData(photo.getSyasyokuInputGroup());
        // Both orientations come from the single portrait input.
        for (SyasyokuDataDetail d : List.of(data.getLandscapeDetail(), data.getPortraitDetail())) {
            // hashCode keeps the two details' output files apart.
            BufferedImage img = render(d, dir.resolve("image" + d.hashCode() + ".jpg").toFile());
            // 画像の縦横比のまま写植枠の幅いっぱいに描かれる(左半分が黒)
            assertEquals((int) Math.floor(ScaleUtils.mmToPrintPx(d.getWidth())), img.getWidth());
            // Height is a tenth of the width, within 2 pixels for rounding.
            assertEquals(img.getWidth() / 10, img.getHeight(), 2);
            // The quarter point falls in the black half and the three-quarter point in the white
            // half.
            assertTrue(dark(img.getRGB(img.getWidth() / 4, img.getHeight() / 2)));
            assertFalse(dark(img.getRGB(img.getWidth() * 3 / 4, img.getHeight() / 2)));
        }
    }
}
