/*
 * Checked exception that BadgeHelper throws when the app has no launcher activity whose icon could
 * carry a badge.
 */
package support;

public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}
