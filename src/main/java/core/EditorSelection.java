package core;

/**
 * A selection of the input field, in the field's own character positions.
 */
public final class EditorSelection {

	public int start, end;

	public EditorSelection(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
