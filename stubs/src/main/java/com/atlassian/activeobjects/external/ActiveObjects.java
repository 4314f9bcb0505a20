// Stand-in for Active Objects' ActiveObjects: the plug-in's entity store. Implemented over H2 by
// com.atlassian.activeobjects.internal.ActiveObjectsOnH2. Written from the plug-in's calls.
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {

    /** Creates the entities' tables and adds the columns they lack. */
    void migrate(Class<? extends RawEntity<?>>... entities);

    /** Inserts a row with the given column values and answers its entity. */
    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

    /** The entity with this ID, or null when there is no such row. */
    <T extends RawEntity<K>, K> T get(Class<T> type, K key);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    void delete(RawEntity<?>... entities);

    /** Forgets cached values; the replacement caches none, values are written by save(). */
    void flushAll();
}
