/*
 * Exposes a state object and a SearchConfig model through two getters.
 */
package app.bot.session;

import o0Oo0O0O.OooOooo_2;

public interface StateHolder {

    OooOooo_2 getState();

    SearchConfig getModel();

}
