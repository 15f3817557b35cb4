// Replacement for the SmartFox 2X client's room (outside code that no registry serves; not the vendor's):
// a room the server said this client joined, whether it is a game room, and the ids of its players.
package sfs2x.client.entities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Room {
	private final int id;
	private final boolean game;
	final Set<Integer> playerIds;

	public Room(int id, boolean game, Collection<Integer> playerIds) {
		this.id = id;
		this.game = game;
		this.playerIds = new HashSet<Integer>(playerIds);
	}

	public int getId() {
		return id;
	}

	public boolean isGame() {
		return game;
	}
}
