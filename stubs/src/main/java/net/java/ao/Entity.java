// Stand-in for Active Objects' Entity: an entity with a generated integer ID column. Written from the
// plug-in's calls.
package net.java.ao;

public interface Entity extends RawEntity<Integer> {

    int getID();
}
