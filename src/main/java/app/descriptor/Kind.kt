/*
 * Sealed set of singleton kinds, each printing as its simple class name.
 */
package app.descriptor

sealed class Kind(
) : NamedBase () {
   object Init : Kind ()
   object Call :  Kind  ()
   object Lambda : Kind  ()
   object Field : Kind ()
   object Method : Kind()
}
