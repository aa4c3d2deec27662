package trigo_element.interfaces;

/** An object a cache (ICache) holds: named and versioned. */
public interface ICacheable extends INamed, IVersioned {
}
