/*
 * Adds the escape character to the escape data; reset sets it back to 0 before the base reset.
 */
package macromedia.jdbc.base;

public class BaseEscapeEscape extends BaseEscape { 

	private static String footprint = "$Revision:   3.0.2.0  $";

	private char escapeCharacter = 0;

	public void resetEscapeData() { 
		escapeCharacter = 0;
		super.resetEscapeData();
	}
	
    public final char getEscapeCharacter() { 
		return escapeCharacter;
	}
	
	final void setEscapeCharacter(String inText) { 
		// Takes the second-to-last character, so "'#'" gives '#'; text shorter than two characters
		// throws.
		escapeCharacter = inText.charAt(inText.length()-2);
	}
}
