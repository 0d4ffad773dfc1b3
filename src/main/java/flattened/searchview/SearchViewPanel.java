package flattened.searchview;

/**
 * The search view's panel; the main tab folder only holds a reference of this type.
 */
public class SearchViewPanel {
}
