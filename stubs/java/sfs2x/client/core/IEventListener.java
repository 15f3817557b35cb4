// Replacement for the SmartFox 2X client's IEventListener (outside code that no registry serves; not the
// vendor's): receives the client's events.
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
	void dispatch(BaseEvent evt) throws SFSException;
}
