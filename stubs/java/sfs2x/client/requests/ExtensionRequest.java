// Replacement for the SmartFox 2X client's ExtensionRequest (outside code that no registry serves; not the
// vendor's): a command with parameters for the server's game extension, aimed at a room or at none.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {
	private final String cmd;
	private final ISFSObject params;
	private final Room room;

	public ExtensionRequest(String cmd, ISFSObject params, Room room) {
		this.cmd = cmd;
		this.params = params;
		this.room = room;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("t", "extension");
		json.put("cmd", cmd);
		json.put("params", (params == null ? new SFSObject() : params).toJson());
		if (room != null) {
			json.put("room", room.getId());
		}
		return json;
	}
}
