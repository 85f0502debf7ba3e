/*
 * Sorted, duplicate-free set of verse numbers; each constructor adds the given numbers one by one,
 * so (3, 1, 3) becomes {1, 3}.
 */
package com.pelravo.disciple.bible;

import java.util.ArrayList;
import java.util.TreeSet;

public class VerseSet extends TreeSet<Integer> {
    public VerseSet(Integer... verses) {
        for (Integer verse : verses) {
            add(verse);
        }
    }

    public VerseSet(ArrayList<Integer> verses) {
        for (Integer verse : verses) {
            add(verse);
        }
    }
}
