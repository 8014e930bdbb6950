/*
 * A comment subtype that adds nothing to its base fields.
 */
package components;

public class LocationComment extends Comment {
}
