/*
 * Declares sending a byte body to a url and port, plus headers and a response callback.
 */
package app.logging3;

import java.util.Map;

public interface Transport {

    public Map getHeaders();

    public void onResponse(String content,int errorCode);

    void send(String url,
              int port0,
              String storeId,
              byte[] body,
              boolean deflateContent);
}
