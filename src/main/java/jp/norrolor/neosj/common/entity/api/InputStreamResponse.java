/*
 * Response whose body is handed over as a stream rather than as text, so the caller reads the
 * content itself.
 */
package jp.norrolor.neosj.common.entity.api;

import java.io.InputStream;
import java.net.http.HttpHeaders;

/**
 * レスポンスボディをストリームで受け取るレスポンス
 */
public class InputStreamResponse extends CommonResponse {

    private final InputStream inputStream;

    public InputStreamResponse(String processResult, String resultCode, HttpHeaders headers, InputStream inputStream) {
        // The text body given to the parent is always empty, since the content lives only in the
        // stream.
        super(processResult, resultCode, "", headers);
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }
}
