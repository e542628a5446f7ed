/*
 * Empty abstract base type with no members, state or behaviour of its own.
 */
package appset;

public abstract class AppSetBase {


}
