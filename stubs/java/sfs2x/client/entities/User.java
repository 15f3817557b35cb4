// Replacement for the SmartFox 2X client's User (outside code that no registry serves; not the vendor's):
// the user the server logged this client in as.
package sfs2x.client.entities;

public class User {
	private final int id;

	public User(int id) {
		this.id = id;
	}

	public boolean isPlayerInRoom(Room room) {
		return room != null && room.playerIds.contains(id);
	}
}
