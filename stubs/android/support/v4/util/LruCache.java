/*
 * STAND-IN for the old support library's LruCache (com.android.support:support-v4, not on Maven
 * Central), which android-maps-utils 0.5's clustering (PreCachingAlgorithmDecorator) still calls.
 * It is the platform's LruCache under the old name: constructor, get, put and evictAll.
 */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
