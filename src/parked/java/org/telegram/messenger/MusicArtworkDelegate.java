/*
 * Routes ImageReceiver image-set callbacks to the static MusicPlayerService.onArtworkSet. It
 * passes the bound service first and all four callback arguments unchanged.
 */
package org.telegram.messenger;

public final class MusicArtworkDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final MusicPlayerService service;

    public MusicArtworkDelegate(MusicPlayerService service) {
        this.service = service;
    }

    @Override
    public void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        MusicPlayerService.onArtworkSet(service, imageReceiver, set, thumb, memCache);
    }
}
