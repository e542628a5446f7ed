/*
 * Runnable that delivers the captured entity to owner.listener.onEntityUpdate when run;
 * owner.listener is read only at run time.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzi;

public final class EntityNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzi entity;

    public EntityNotifier(WearableEventDispatcher owner, zzi entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public final void run() {
        owner.listener.onEntityUpdate(entity);
    }
}
