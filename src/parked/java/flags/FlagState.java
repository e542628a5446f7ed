/*
 * Mutable holder for the enabled switch and the provider in use. It starts disabled with no
 * provider.
 */
package flags;

public final class FlagState {
  public boolean enabled = false;
  public FlagProvider provider = null;
}
