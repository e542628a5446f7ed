/*
 * Binds LinkActionView.Delegate to a PermanentLinkBottomSheet. Only revoking reaches the sheet,
 * through its static revokePermanentLink. Remove, edit and show-users go to
 * LinkActionDelegateDefaults, whose methods do nothing, so these actions have no effect here.
 */
package org.telegram.ui.Components;

public final class PermanentLinkActionDelegate implements LinkActionView.Delegate {
    public final PermanentLinkBottomSheet sheet;

    public PermanentLinkActionDelegate(PermanentLinkBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void revokeLink() {
        PermanentLinkBottomSheet.revokePermanentLink(sheet);
    }

    @Override
    public void removeLink() {
        LinkActionDelegateDefaults.onRemoveLink(this);
    }

    @Override
    public void editLink() {
        LinkActionDelegateDefaults.onEditLink(this);
    }

    @Override
    public void showUsersForPermanentLink() {
        LinkActionDelegateDefaults.onShowUsers(this);
    }
}
