/*
 * A comment subtype with no fields or behaviour of its own.
 */
package components;

public class PrivateComment extends Comment{
}
