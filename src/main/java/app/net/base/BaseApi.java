/*
 * Empty abstract base that declares no members and holds no state.
 */
package app.net.base;

public abstract class BaseApi {
}
