/*
 * Stand-in for the NEOS server, used for development and tests only.
 * Read-only view of the data folder. Files are read again on every call, so edits apply at once.
 *
 * Layout of the data folder:
 *   accounts.xml                     shops that may log in: pps-shop-cd, password, first-bango
 *   item_info.xml                    master item data shared by all shops
 *   shops/<pps-shop-cd>/shop_info.xml       shop and organiser groups of one shop
 *   shops/<pps-shop-cd>/item_info.xml       optional per-shop replacement of item_info.xml
 *   events.xml                       events per shop, grouped by store id (6 SnapSnap, 29 SnapPark,
 *                                    any other id = direct / quick upload)
 *   news.txt                         news text
 *   seed/orders/<APP_ORDER_ID>/      orders copied into the store folder at start if absent
 */
package jp.norrolor.neosj.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DataSet {

    static final String SNAPSNAP_STORE = "6";
    static final String SNAPPARK_STORE = "29";

    /** One shop account. */
    record Account(String code, String password, long firstBango) {
    }

    /** Which event list is asked for. */
    enum EventList { SNAPSNAP, SNAPPARK, DIRECT }

    private final Path dir;

    DataSet(Path dir) {
        this.dir = dir;
    }

    Path dir() {
        return dir;
    }

    Map<String, Account> accounts() throws IOException {
        Document d = Xml.parse(dir.resolve("accounts.xml"));
        Map<String, Account> map = new LinkedHashMap<>();
        for (Node n : Xml.nodes(d, "/accounts/account")) {
            Element e = (Element) n;
            String first = e.getAttribute("first-bango");
            map.put(e.getAttribute("pps-shop-cd").strip(), new Account(
                    e.getAttribute("pps-shop-cd").strip(),
                    e.getAttribute("password"),
                    first.isBlank() ? 1000001L : Long.parseLong(first.strip())));
        }
        return map;
    }

    byte[] shopInfo(String code) throws IOException {
        return Files.readAllBytes(dir.resolve("shops").resolve(code).resolve("shop_info.xml"));
    }

    byte[] itemInfo(String code) throws IOException {
        Path own = dir.resolve("shops").resolve(code).resolve("item_info.xml");
        return Files.readAllBytes(Files.exists(own) ? own : dir.resolve("item_info.xml"));
    }

    /** The shop id (shop/@id of shop_info.xml): prefix of NET order ids and image ids. */
    String shopId(String code) throws IOException {
        return Xml.text(Xml.parse(shopInfo(code)), "/info/shop/@id");
    }

    /** Item ids and template ids of the master data the shop receives. */
    Set<String> masterIds(String code) throws IOException {
        Document d = Xml.parse(itemInfo(code));
        Set<String> ids = new HashSet<>();
        for (Node n : Xml.nodes(d, "/info/service-category/item/@id | /info/template/@id")) {
            ids.add(n.getNodeValue().strip());
        }
        return ids;
    }

    /** All event ids of a shop, whatever their dates. */
    Set<String> eventIds(String code) throws IOException {
        Set<String> ids = new HashSet<>();
        for (Element shop : shops(code)) {
            for (Node n : Xml.nodes(shop, "events/event/@id")) {
                ids.add(n.getNodeValue().strip());
            }
        }
        return ids;
    }

    /**
     * Builds the event list answer: the shop's &lt;events&gt; blocks of the wanted list, holding only the events
     * whose order-end-date is today or later.
     */
    String eventListXml(String code, EventList list, LocalDate today) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
        for (Element shop : shops(code)) {
            for (Element events : Xml.children(shop, "events")) {
                String storeId = events.getAttribute("store-id").strip();
                boolean wanted = switch (list) {
                    case SNAPSNAP -> SNAPSNAP_STORE.equals(storeId);
                    case SNAPPARK -> SNAPPARK_STORE.equals(storeId);
                    case DIRECT -> !SNAPSNAP_STORE.equals(storeId) && !SNAPPARK_STORE.equals(storeId);
                };
                if (!wanted) {
                    continue;
                }
                b.append("  <events store-id=\"").append(Xml.esc(storeId)).append("\">\n");
                for (Element event : Xml.children(events, "event")) {
                    String end = Xml.childText(event, "order-end-date");
                    if (end.isEmpty() || LocalDate.parse(end.split(" ")[0]).isBefore(today)) {
                        continue;
                    }
                    b.append("    ").append(Xml.toString(event).strip()).append('\n');
                }
                b.append("  </events>\n");
            }
        }
        return b.append("</result>\n").toString();
    }

    private List<Element> shops(String code) throws IOException {
        Document d = Xml.parse(dir.resolve("events.xml"));
        return Xml.nodes(d, "/event-data/shop").stream()
                .map(n -> (Element) n)
                .filter(e -> code.equals(e.getAttribute("pps-shop-cd").strip()))
                .toList();
    }

    Path news() {
        return dir.resolve("news.txt");
    }

    Path seedOrders() {
        return dir.resolve("seed").resolve("orders");
    }
}
