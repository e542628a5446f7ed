/*
 * Immutable value type holding a tab pill's four colors, for its selected and unselected states,
 * and its corner radius. Equality and hashing cover all five fields, so two styles built from the
 * same values compare equal and hash alike.
 */
package app.ui;

/**
 * Style configuration for tab pill components
 *
 * @property unselectedBackgroundColor Background color when tab is unselected
 * @property selectedBackgroundColor Background color when tab is selected
 * @property unselectedTextColor Text color when tab is unselected
 * @property selectedTextColor Text color when tab is selected
 * @property cornerRadius Corner radius
 */
public final class TabPillStyle {
  /**
   * The color fields are packed ints, so they compare by exact value and may be negative.
   */
  public final int unselectedBackgroundColor;

  public final int selectedBackgroundColor;

  public final int unselectedTextColor;

  public final int selectedTextColor;

  public final float cornerRadius;

  public TabPillStyle(
          int unselectedBackgroundColor,
          int selectedBackgroundColor,
          int unselectedTextColor,
          int selectedTextColor,
          float cornerRadius
  ) {
        this.unselectedBackgroundColor = unselectedBackgroundColor;
    
        this.selectedBackgroundColor = selectedBackgroundColor;
    
        this.unselectedTextColor = unselectedTextColor;
    
        this.selectedTextColor = selectedTextColor;
    
        this.cornerRadius = cornerRadius;
  }

  public final int getUnselectedBackgroundColor() {
    return this.unselectedBackgroundColor;
  }

  public final int getSelectedBackgroundColor() {
    return this.selectedBackgroundColor;
  }

  public final int getUnselectedTextColor() {
    return this.unselectedTextColor;
  }

  public final int getSelectedTextColor() {
    return this.selectedTextColor;
  }

  public final float getCornerRadius() {
    return this.cornerRadius;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof TabPillStyle)) return false;
    TabPillStyle that = (TabPillStyle) other;
    if (this.unselectedBackgroundColor != that.unselectedBackgroundColor) return false;
    if (this.selectedBackgroundColor != that.selectedBackgroundColor) return false;
    if (this.unselectedTextColor != that.unselectedTextColor) return false;
    if (this.selectedTextColor != that.selectedTextColor) return false;
    // Float.compare counts NaN as equal to NaN and keeps 0f and -0f apart. That matches
    // floatToIntBits in hashCode, so equal styles always hash alike.
    if (!(Float.compare(this.cornerRadius, that.cornerRadius) == 0)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order with a factor of 31 and lets overflow wrap. For
    // example, colors 1, 2, 3, 4 with radius 0f give 1, 33, 1026, 31810, then 31810*31 +
    // floatToIntBits(0f) = 986110.
    return ((((((this.unselectedBackgroundColor * 31) + this.selectedBackgroundColor) * 31) + this.unselectedTextColor) * 31) + this.selectedTextColor) * 31 + Float.floatToIntBits(this.cornerRadius);
  }

  @Override
  public String toString() {
    // Lists every field by name, colors printed as signed decimals.
    return "TabPillStyle(unselectedBackgroundColor=" + this.unselectedBackgroundColor + ", selectedBackgroundColor=" + this.selectedBackgroundColor + ", unselectedTextColor=" + this.unselectedTextColor + ", selectedTextColor=" + this.selectedTextColor + ", cornerRadius=" + this.cornerRadius + ")";
  }
}
