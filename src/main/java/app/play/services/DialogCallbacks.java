/*
 * Empty abstract type that declares no fields or methods.
 */
package app.play.services;

public abstract class DialogCallbacks { }
