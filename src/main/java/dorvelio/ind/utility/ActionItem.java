package dorvelio.ind.utility;

/**
 * One entry of the QuickAction popup: the id handed back to the listener and the title shown.
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
