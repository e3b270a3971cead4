// Stand-in for Facebook's GraphResponse (newer SDK, obfuscated name k1.o0_2): the body the Graph
// API (com.facebook.FacebookWorld.graph) answered; c() is null when it answered an error.
package k1;

import org.json.JSONObject;

public class o0_2 {
    private final JSONObject body;

    o0_2(JSONObject body) {
        this.body = body.has("error") ? null : body;
    }

    /** getJSONObject */
    public JSONObject c() {
        return body;
    }
}
