/*
 * Declares an empty abstract class that holds no fields and no methods.
 */
package org.telegram.messenger;

public abstract class AbstractStickerHelper {

}
