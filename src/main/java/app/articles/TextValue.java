/*
 * Mutable holder of one string, set from the constructor's first argument.
 */
package app.articles;

public class TextValue {

	public String value = "";
	
	public TextValue(String aValue, Boolean b) {
		this.value = aValue;
	}
	
}
