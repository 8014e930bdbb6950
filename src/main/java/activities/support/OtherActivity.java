/*
 * Declares an empty public activity class with no members or behaviour.
 */
package activities.support;

public class OtherActivity {
}
