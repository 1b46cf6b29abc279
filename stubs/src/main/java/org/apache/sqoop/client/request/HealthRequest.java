/* Stand-in for the Sqoop client library's HealthRequest (outside code that can't be had). */
package org.apache.sqoop.client.request;

import org.apache.sqoop.model.transformation.HealthBean;
import org.json.simple.JSONObject;

public class HealthRequest {
    /** @param serverUrl the server's base URL, https://HOST:PORT/loader/ */
    public HealthBean doGet(String serverUrl) {
        JSONObject json = (JSONObject) ServerRequest.send("GET", serverUrl + "v1/health", null);
        return new HealthBean(new HealthBean.Health((String) json.get("haState")));
    }
}
