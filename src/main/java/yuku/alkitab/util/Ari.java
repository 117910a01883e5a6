package yuku.alkitab.util;

public class Ari {
    /** Packs a book id, chapter and verse into one int: 0x00BBCCVV. */
    public static int encode(int book, int chapter, int verse) {
        return (book & 0xff) << 16 | (chapter & 0xff) << 8 | (verse & 0xff);
    }
}
