// Stand-in for the architecture components' ViewModel (not served by any registry reached here):
// an object that its activity keeps across configuration changes.
package android.arch.lifecycle;

/**
 * Lacks onCleared, unlike the library.
 */
public abstract class ViewModel {
}
