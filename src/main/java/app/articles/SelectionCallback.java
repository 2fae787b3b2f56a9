/*
 * Two callbacks, each handed a string describing a text selection.
 */
package app.articles;

public interface SelectionCallback {

    void isSelectionValidReturn(String validSelectedString);
    void highlightSelectionReturn(String selectedString);

}
