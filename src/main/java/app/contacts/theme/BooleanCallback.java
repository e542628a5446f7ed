/*
 * Single-method callback that receives the new checked state on toggle.
 */
package app.contacts.theme;

public interface BooleanCallback {
    void onToggle(boolean isChecked);
}
