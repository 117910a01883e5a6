package yuku.alkitab.model;

public class Book {
    /** 0 = Genesis ... 38 = Malachi, 39 = Matthew ... 65 = Revelation */
    public int bookId;
    public String shortName;
    public int chapter_count;
    /** Verses per chapter, index chapter - 1 */
    public int[] verse_counts;

    public String reference(int chapter) {
        return shortName + " " + chapter;
    }
}
