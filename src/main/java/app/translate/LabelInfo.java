/*
 * Plain mutable holder for a label's text, color, remark and icon strings.
 */
package app.translate;

public class LabelInfo {
    public String label;
    public String color;
    public String remark;
    public String icon;
}
