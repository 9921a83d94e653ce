/**
 * Listener that a panel or dialog calls when it changes the data.
 */
interface Changeable {
	/**
	 * Takes no argument, so the listener learns only that something changed.
	 */
	public void changed ();
}
