// Stand-in for Active Objects' RawEntity: the root of the entity interfaces; save() writes the values the
// setters staged. Written from the plug-in's calls.
package net.java.ao;

public interface RawEntity<T> {

    void save();
}
