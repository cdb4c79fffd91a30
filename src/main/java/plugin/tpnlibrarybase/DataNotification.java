package plugin.tpnlibrarybase;

/**
 * A push notification's data for the game: its id, the game data and the push id.
 */
public class DataNotification {
	private final int id;
	private final String gameData;
	private final String pushId;

	public DataNotification(int id, String gameData, String pushId) {
		this.id = id;
		this.gameData = gameData;
		this.pushId = pushId;
	}

	public int getId() {
		return id;
	}

	public String getGameData() {
		return gameData;
	}

	public String getPushId() {
		return pushId;
	}
}
