// Replacement for the SmartFox 2X client's requests (outside code that no registry serves; not the
// vendor's): what SmartFox.send writes to the server, one JSON line each.
package sfs2x.client.requests;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	public abstract JSONObject toJson() throws JSONException;
}
