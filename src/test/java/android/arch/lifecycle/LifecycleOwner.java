// Stand-in for a support-library type that support-fragment 25.4.0's FragmentActivity names (Glide's with(...) loads that class) and that the support-compat 28 on the classpath lacks or had excluded.
package android.arch.lifecycle;
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
