/*
 * Keeps one shared logged-in user, created on first request and reused by every later call.
 */
package components;

public class LoggedInUser extends User{

  private static LoggedInUser _instance;

  protected LoggedInUser(int i) {
    super(i);
  }

  protected LoggedInUser() {
  }

  /**
   * The first call builds the instance with the no-argument constructor, and later calls return
   * that same object.
   */
  public static LoggedInUser getInstance() {
    if(_instance == null) {
      _instance = new LoggedInUser();
    }
    return _instance;
  }
}
