/*
 * Abstract base for comments that pairs the owning user with the message text.
 */
package components;

public abstract class Comment {

    public User owner;
    public String textMessage;

}
