/*
 * Receiver for search queries and for the search UI closing.
 */
package app.articles;

public interface SearchCallback {
	void onSearch(String query);
	void onClose();
}
