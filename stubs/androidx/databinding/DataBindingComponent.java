// Stand-in for androidx.databinding's runtime (databinding-runtime), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding;

/**
 * Passed through to the bindings; this project declares no instance binding adapters, so no
 * implementation exists and the value is always null.
 */
public interface DataBindingComponent {
}
