/*
 * Plain holder of four public string fields with no behavior.
 */
package app.translate2;

public class TranslateParams {
    public String label;
    public String value;
    public String hint;
    public String detail;
}
