/*
 * Immutable value type for four integer margins. Equality, hashing and the string form all cover
 * every side, so two margins with the same values are interchangeable as map keys.
 */
package app.ui;

/**
 * A data class representing margins for layout purposes.
 *
 */
public final class LayoutMargin {
  /** Left margin */
  public final int left;

  /** Top margin */
  public final int top;

  /** Right margin */
  public final int right;

  /** Bottom margin */
  public final int bottom;

  /**
   * Constructs a new LayoutMargin with specified margins.
   *
   * @param left   The left margin
   * @param top    The top margin
   * @param right  The right margin
   * @param bottom The bottom margin
   */
  public LayoutMargin(
          int left,
          int top,
          int right,
          int bottom
  ) {
        this.left = left;
    
        this.top = top;
    
        this.right = right;
    
        this.bottom = bottom;
  }
  
  /** Returns the left margin */
  public final int getLeft() {
    return left;
  }
  
  /** Returns the top margin */
  public final int getTop() {
    return top;
  }
  
  /** Returns the right margin */
  public final int getRight() {
    return right;
  }
  
  /** Returns the bottom margin */
  public final int getBottom() {
    return bottom;
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    // Any other type, including null, compares unequal.
    if (!(other instanceof LayoutMargin)) return false;
    
    LayoutMargin that = (LayoutMargin) other;
    
    if (left != that.left) return false;
    if (top != that.top) return false;
    if (right != that.right) return false;
    if (bottom != that.bottom) return false;
    
    return true;
  }
  
  @Override
  public int hashCode() {
    // Each side is folded in with a factor of 31, so the order of sides matters. For example,
    // margins 1, 2, 3, 4 give 1, then 33, then 1026, then 31810.
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }
  
  @Override
  public String toString() {
    // Prints all four sides in declaration order, for example LayoutMargin(left=1, top=2, right=3,
    // bottom=4).
    return "LayoutMargin(" +
           "left=" + left + ", " +
           "top=" + top + ", " +
           "right=" + right + ", " +
           "bottom=" + bottom + ")";
  }
}
