package com.ixdanix.spilsdk.utils.other;

import java.util.List;

/**
 * A list that drops its oldest entries when an add makes it longer than its size. The list is set
 * by its owner.
 */
public class LimitedSizeQueue<K> {

    /**
     * This must be set before the first add.
     */
    public List<K> list;
    private final int maxSize;

    public LimitedSizeQueue(int size) {
        maxSize = size;
    }

    /**
     * With a size of 3, a fourth add removes the first entry. A size of 0 keeps the list empty.
     */
    public synchronized void add(K k) {
        list.add(k);
        while (list.size() > maxSize) {
            list.remove(0);
        }
    }
}
