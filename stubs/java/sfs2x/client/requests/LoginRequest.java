// Replacement for the SmartFox 2X client's LoginRequest (outside code that no registry serves; not the
// vendor's): asks the server to log in a user to a zone, with extra parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
	private final String userName;
	private final String password;
	private final String zoneName;
	private final ISFSObject params;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		this.userName = userName;
		this.password = password;
		this.zoneName = zoneName;
		this.params = params;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("t", "login");
		json.put("user", userName == null ? "" : userName);
		json.put("pwd", password == null ? "" : password);
		json.put("zone", zoneName == null ? "" : zoneName);
		if (params != null) {
			json.put("params", params.toJson());
		}
		return json;
	}
}
