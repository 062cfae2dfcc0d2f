// Stand-in for the support library type of this name that support-fragment 25.4.0's FragmentActivity reaches through support-compat 28 (Glide 3's with(...) loads that class); no registry serves it.
package android.arch.lifecycle;
/**
 * Empty here; the real Lifecycle declares addObserver, removeObserver and getCurrentState.
 */
public abstract class Lifecycle {
}
