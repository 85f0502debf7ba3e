/*
 * Lists the 66 books of the Bible as enum constants, each with a number from 1 to 66 that follows
 * declaration order, and maps each to a display name. The range helpers pick the Old Testament as
 * numbers 1 to 39 and the New Testament as 40 to 66 by scanning every constant, and forNumber
 * turns a number back into a constant. These numbers are the values BibleStore matches against a
 * verse's bookId, so changing one would point a book at another book's verses.
 */
package com.pelravo.disciple.bible;

import java.util.ArrayList;

public enum BibleBook {
    /**
     * Numbers must stay unique: forNumber returns the first match, and booksInRange relies on them
     * to split the testaments.
     */
    GENESIS (1),
    EXODUS (2),
    LEVITICUS (3),
    NUMBERS (4),
    DEUTERONOMY (5),
    JOSHUA (6),
    JUDGES (7),
    RUTH (8),
    /**
     * Numbered books put the number after the name here, while bookName puts it first, as in "1
     * Samuel".
     */
    SAMUEL_1 (9),
    SAMUEL_2 (10),
    KINGS_1 (11),
    KINGS_2 (12),
    CHRONICLES_1 (13),
    CHRONICLES_2 (14),
    EZRA (15),
    NEHEMIAH (16),
    ESTHER (17),
    JOB (18),
    PSALMS (19),
    PROVERBS (20),
    ECCLESIASTES (21),
    SONG_OF_SOLOMON (22),
    ISAIAH (23),
    JEREMIAH (24),
    LAMENTATIONS (25),
    EZEKIEL (26),
    DANIEL (27),
    HOSEA (28),
    JOEL (29),
    AMOS (30),
    OBADIAH (31),
    JONAH (32),
    MICAH (33),
    NAHUM (34),
    HABAKKUK (35),
    ZEPHANIAH (36),
    HAGGAI (37),
    ZECHARIAH (38),
    MALACHI (39),
    MATTHEW (40),
    MARK (41),
    LUKE (42),
    JOHN (43),
    ACTS (44),
    ROMANS (45),
    CORINTHIANS_1 (46),
    CORINTHIANS_2 (47),
    GALATIANS (48),
    EPHESIANS (49),
    PHILIPPIANS (50),
    COLOSSIANS (51),
    THESSALONIANS_1 (52),
    THESSALONIANS_2 (53),
    TIMOTHY_1 (54),
    TIMOTHY_2 (55),
    TITUS (56),
    PHILEMON (57),
    HEBREWS (58),
    JAMES (59),
    PETER_1 (60),
    PETER_2 (61),
    JOHN_1 (62),
    JOHN_2 (63),
    JOHN_3 (64),
    JUDE (65),
    REVELATION (66);


    /**
     * Final and set once per constant, so a book's number cannot change at run time.
     */
    private final int mNumber;

    public int getNumber() {
        return mNumber;
    }

    BibleBook(int number) {
        mNumber = number;
    }

    /**
     * values() hands back a fresh array on each call, so callers may change the array they get
     * without touching the enum.
     */
    public static BibleBook[] allBooks() {
        return BibleBook.values();
    }

    public static BibleBook[] oldTestament() {
        // Example: 1 to 39 keeps GENESIS through MALACHI, 39 books, in declaration order.
        return booksInRange(1, 39);
    }

    public static BibleBook[] newTestament() {
        // 40 to 66 keeps MATTHEW through REVELATION, 27 books.
        return booksInRange(40, 66);
    }

    /**
     * Gives the display name used for list labels and reference text; numbered books read "1
     * Kings", "2 Kings" and so on.
     */
    public String bookName() {
        switch (this) {
            case GENESIS:
                return "Genesis";

            case EXODUS:
                return "Exodus";

            case LEVITICUS:
                return "Leviticus";

            case NUMBERS:
                return "Numbers";

            case DEUTERONOMY:
                return "Deuteronomy";

            case JOSHUA:
                return "Joshua";

            case JUDGES:
                return "Judges";

            case RUTH:
                return "Ruth";

            case SAMUEL_1:
                return "1 Samuel";

            case SAMUEL_2:
                return "2 Samuel";

            case KINGS_1:
                return "1 Kings";

            case KINGS_2:
                return "2 Kings";

            case CHRONICLES_1:
                return "1 Chronicles";

            case CHRONICLES_2:
                return "2 Chronicles";

            case EZRA:
                return "Ezra";

            case NEHEMIAH:
                return "Nehemiah";

            case ESTHER:
                return "Esther";

            case JOB:
                return "Job";

            case PSALMS:
                return "Psalms";

            case PROVERBS:
                return "Proverbs";

            case ECCLESIASTES:
                return "Ecclesiastes";

            case SONG_OF_SOLOMON:
                return "Song of Solomon";

            case ISAIAH:
                return "Isaiah";

            case JEREMIAH:
                return "Jeremiah";

            case LAMENTATIONS:
                return "Lamentations";

            case EZEKIEL:
                return "Ezekiel";

            case DANIEL:
                return "Daniel";

            case HOSEA:
                return "Hosea";

            case JOEL:
                return "Joel";

            case AMOS:
                return "Amos";

            case OBADIAH:
                return "Obadiah";

            case JONAH:
                return "Jonah";

            case MICAH:
                return "Micah";

            case NAHUM:
                return "Nahum";

            case HABAKKUK:
                return "Habakkuk";

            case ZEPHANIAH:
                return "Zephaniah";

            case HAGGAI:
                return "Haggai";

            case ZECHARIAH:
                return "Zechariah";

            case MALACHI:
                return "Malachi";

            case MATTHEW:
                return "Matthew";

            case MARK:
                return "Mark";

            case LUKE:
                return "Luke";

            case JOHN:
                return "John";

            case ACTS:
                return "Acts";

            case ROMANS:
                return "Romans";

            case CORINTHIANS_1:
                return "1 Corinthians";

            case CORINTHIANS_2:
                return "2 Corinthians";

            case GALATIANS:
                return "Galatians";

            case EPHESIANS:
                return "Ephesians";

            case PHILIPPIANS:
                return "Philippians";

            case COLOSSIANS:
                return "Colossians";

            case THESSALONIANS_1:
                return "1 Thessalonians";

            case THESSALONIANS_2:
                return "2 Thessalonians";

            case TIMOTHY_1:
                return "1 Timothy";

            case TIMOTHY_2:
                return "2 Timothy";

            case TITUS:
                return "Titus";

            case PHILEMON:
                return "Philemon";

            case HEBREWS:
                return "Hebrews";

            case JAMES:
                return "James";

            case PETER_1:
                return "1 Peter";

            case PETER_2:
                return "2 Peter";

            case JOHN_1:
                return "1 John";

            case JOHN_2:
                return "2 John";

            case JOHN_3:
                return "3 John";

            case JUDE:
                return "Jude";

            case REVELATION:
                return "Revelation";
        }
        // Every constant has a case above, so no constant reaches this line; Java still needs a
        // return after a switch over an enum.
        return "";
    }

    private static BibleBook[] booksInRange(int start, int end) {
        // Collects matches in declaration order, then copies them into an array sized to the
        // count; a range with no books, such as 70 to 80, yields an empty array.
        ArrayList<BibleBook> books = new ArrayList<>();
        for (BibleBook book : allBooks()) {
            // Both bounds are inclusive, so booksInRange(39, 40) returns MALACHI and MATTHEW.
            if (book.mNumber >= start && book.mNumber <= end) {
                books.add(book);
            }
        }
        BibleBook[] bookArray = new BibleBook[books.size()];
        books.toArray(bookArray);
        return bookArray;
    }

    /**
     * Linear scan over all 66 constants; numbers outside 1 to 66, such as 0, throw
     * IllegalArgumentException instead of returning null.
     */
    public static BibleBook forNumber(int number) {
        for (BibleBook book : allBooks()) {
            if (book.getNumber() == number) {
                return book;
            }
        }
        throw new IllegalArgumentException("Unknown book number: " + number);
    }
}
