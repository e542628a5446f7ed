/*
 * Package-private contract turning a tag and a success flag into a SearchSession.
 */
package app.bot.session;

interface LookupResolver {
    SearchSession resolve(String tag, boolean success);
}
