/*
 * Declares an empty abstract type with no members or behavior.
 */
package app.permission;

public abstract class PermissionSupportBase {}
