/**
 * What a CacheSweepTask is built with: the canvas whose game its ticks drive.
 */
interface CacheOwner
{
}
