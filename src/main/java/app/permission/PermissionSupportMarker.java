/*
 * Declares another empty abstract type, holding no members or behavior.
 */
package app.permission;

public abstract class PermissionSupportMarker {}
