package androidx.databinding;

/**
 * What the data-binding compiler writes when no binding adapter needs an instance: the component
 * type that the bindings take, with no members.
 */
public interface DataBindingComponent {
}
