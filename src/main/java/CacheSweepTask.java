import java.util.TimerTask;

/**
 * Timer task that only increments the tick count of the cache it was built with.
 */
final class CacheSweepTask extends TimerTask
{
    private final CacheOwner cache;

    CacheSweepTask(CacheOwner cache)
    {
        this.cache = cache;
    }

    /**
     * Throws ClassCastException if the cache is not a PageCache.
     */
    public final void run()
    {
        // Count a tick only while the cache is not suspended and on the game screen, 13.
        if (!((PageCache)cache).suspended && ((PageCache)cache).screen == 13) {
            ((PageCache)cache).ticks++;
        }
    }
}
