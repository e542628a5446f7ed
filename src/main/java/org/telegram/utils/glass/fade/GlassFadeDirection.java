/*
 * The edge a glass fade is solid at: the content fades out towards it (TOP for a header, BOTTOM for
 * a navigation bar).
 */
package org.telegram.utils.glass.fade;

public enum GlassFadeDirection {
    TOP, BOTTOM, LEFT, RIGHT
}
