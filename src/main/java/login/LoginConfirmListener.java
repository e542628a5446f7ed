/*
 * Callback for a login confirmation's two outcomes: cancel or confirm.
 */
package login;

public interface LoginConfirmListener {
    void onCancel();

    void onConfirm();
}
