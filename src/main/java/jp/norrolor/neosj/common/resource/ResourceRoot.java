/*
 * Turns path segments into a classpath resource URI and adds helpers for the stylesheet and for
 * FXML files under the controller folder.
 */
package jp.norrolor.neosj.common.resource;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public final class ResourceRoot {
    public static URI getResource(String first, String... more) {
        StringJoiner targetPath = new StringJoiner("/");
        targetPath.add(first);
        for (String nextNode : more) {
            targetPath.add(nextNode);
        }
        // The segments are joined with slashes and no leading slash, so getResource resolves them
        // relative to NeosApp's package. A missing resource gives null, and the catch turns the
        // resulting NullPointerException into NeosRuntimeException.
        URL resource = NeosApp.class.getResource(targetPath.toString());
        try {
            return resource.toURI();
        } catch (Exception e) {
            throw new NeosRuntimeException("指定されたリソースの取得に失敗しました。 " + targetPath.toString(), e);
        }
    }


    public static URI getAppCss() {
        return getResource("application.css");
    }

    public static URI getFxml(String fxmlFileName, String... packages) {
        List<String> packageList = new ArrayList<>(Arrays.asList(packages));
        packageList.add(fxmlFileName);
        // For example, getFxml("Main.fxml", "a", "b") looks up controller/a/b/Main.fxml.
        return getResource("controller", packageList.toArray(new String[0]));
    }
}
