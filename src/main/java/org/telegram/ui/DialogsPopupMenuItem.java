/*
 * A menu item bound to a DialogsActivity that builds its ControlAssist control assist once, from
 * DialogsPopupMenuAssist, on first request and returns that same instance afterwards.
 */
package org.telegram.ui;

import android.content.Context;

import com.lanmerex.compatible.popupwindow.ControlAssist;

import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.Theme;

class DialogsPopupMenuItem extends ActionBarMenuItem {
   /**
    * Stays null until createControlAssist first runs, then holds the cached instance.
    */
   private ControlAssist controlAssist;
   final DialogsActivity dialogsActivity;
   final ActionBarMenuItem self;

   public DialogsPopupMenuItem(DialogsActivity activity, Context context, ActionBarMenu menu, int backgroundColor, int iconColor, boolean text, Theme.ResourcesProvider resourcesProvider) {
      super(context, menu, backgroundColor, iconColor, text, resourcesProvider);
      this.dialogsActivity = activity;
      this.self = this;
   }

   public ControlAssist createControlAssist() {
      // Only the first call creates the instance; later calls skip this.
      if (this.controlAssist == null) {
         this.controlAssist = new DialogsPopupMenuAssist(this);
      }

      return this.controlAssist;
   }
}
