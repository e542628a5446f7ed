/*
 * Receives an account string and reports the current account as an int.
 */
package app.account;

public interface AccountListener {
    void onValue(String account);
    int getCurrentAccount();
}
