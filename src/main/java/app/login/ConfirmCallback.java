/*
 * Two-method callback telling a caller that a prompt was confirmed or cancelled.
 */
package app.login;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
