/*
 * Reads XML in two ways. getAll parses a string and returns the text content of every node an
 * XPath matches. xmlEncode turns a file's bytes into a Reader fit for JAXB by skipping a UTF-8
 * BOM, decoding with the declared encoding and escaping stray ampersands. Neither method keeps
 * state, and only xmlEncode uses the two precompiled patterns.
 */
package jp.norrolor.neosj.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * XMLの読み込み・XPathによる値の取得を行う。
 */
public final class XPathControl {

    /** XML宣言の encoding 属性 */
    private static final Pattern ENCODING_PATTERN =
            Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._\\-]+)[\"']");

    /** 実体参照・文字参照になっていない & */
    private static final Pattern BARE_AMPERSAND_PATTERN =
            Pattern.compile("&(?!(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);)");

    private XPathControl() {
    }

    /**
     * XML文字列から、XPathに一致する全ノードの値を取得する。<br>
     * 名前空間は考慮しない(接頭辞なしのXPathで既定の名前空間の要素にも一致する)。
     * @param xml XML文字列
     * @param xpath XPath
     * @return 一致したノードの値のリスト。一致しない場合は空のリスト
     */
    public static List<String> getAll(String xml, String xpath) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-unaware parsing lets unprefixed XPath steps match elements in a default
            // namespace.
            factory.setNamespaceAware(false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Rejecting any DOCTYPE means a document with a DTD fails here and surfaces as
            // NeosRuntimeException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(xpath, document, XPathConstants.NODESET);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                // getTextContent joins all descendant text, so an element match yields its full
                // inner text, not only its direct text.
                values.add(nodes.item(i).getTextContent());
            }
            return values;
        } catch (Exception e) {
            throw new NeosRuntimeException("XMLの解析に失敗しました。xpath=" + xpath, e);
        }
    }

    /**
     * XMLファイルを読み込み、JAXBで読み込めるように整える。<br>
     * XML宣言の文字コードで読み込み、BOMを除き、実体参照になっていない & を &amp;amp; に置き換える。
     * @param file XMLファイル
     * @return XMLの内容を読み込むReader
     * @throws IOException ファイルの読み込みに失敗した場合
     */
    public static Reader xmlEncode(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);

        // UTF-8 の BOM を除く
        int offset = 0;
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB
                && (bytes[2] & 0xFF) == 0xBF) {
            offset = 3;
        }

        // XML宣言の encoding で読み込む(既定は UTF-8)
        String head = new String(bytes, offset, Math.min(bytes.length - offset, 200), StandardCharsets.ISO_8859_1);
        // The head is decoded as ISO-8859-1, which maps each byte to one char, so an ASCII
        // declaration can be read before the real charset is known. Because the pattern is
        // anchored, the declaration must begin the text after any BOM; without one, UTF-8 is used.
        Charset charset = StandardCharsets.UTF_8;
        Matcher matcher = ENCODING_PATTERN.matcher(head);
        if (matcher.find()) {
            // An unknown or unsupported name makes Charset.forName throw a runtime exception, not
            // IOException.
            charset = Charset.forName(matcher.group(1));
        }
        String text = new String(bytes, offset, bytes.length - offset, charset);

        // For example, "A & B &amp; C" becomes "A &amp; B &amp; C"; named, decimal and hex
        // references are left as they are.
        text = BARE_AMPERSAND_PATTERN.matcher(text).replaceAll("&amp;");
        return new StringReader(text);
    }
}
