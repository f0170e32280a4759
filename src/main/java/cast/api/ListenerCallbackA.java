/*
 * Runnable that, when run, fetches the listener for owner through CastClientImpl.getCastListener
 * and calls its onStatus with the stored index, on whatever thread runs it.
 */
package cast.api;

final class ListenerCallbackA implements Runnable {
    final CastClientImpl owner;
    final int index;

    ListenerCallbackA(CastDeviceListener listener, CastClientImpl connectionResult, int index) {
        this.owner = connectionResult;
        this.index = index;
    }

    @Override
    public final void run() {
        CastClientImpl.getCastListener(this.owner).onStatus(this.index);
    }
}
