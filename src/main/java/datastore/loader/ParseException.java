package datastore.loader;

/**
 * An error in a datapack or rich text; datapack errors name the line in their message.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
