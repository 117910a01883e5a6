package yuku.alkitab.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Version {
    private final Book[] books;
    /** Verse texts by book id, chapter - 1 and verse - 1 */
    private final String[][][] texts;

    /**
     * Reads plain text, one line each: "@bookId shortName" starts a book, and each of its verses
     * follows in order as "chapter:verse text".
     */
    public Version(InputStream in) {
        List<Book> bookList = new ArrayList<>();
        List<List<List<String>>> textList = new ArrayList<>();
        Scanner scanner = new Scanner(in, "UTF-8");
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            int space = line.indexOf(' ');
            if (line.startsWith("@")) {
                Book book = new Book();
                book.bookId = Integer.parseInt(line.substring(1, space));
                book.shortName = line.substring(space + 1);
                bookList.add(book);
                textList.add(new ArrayList<>());
            } else if (space > 0) {
                List<List<String>> chapters = textList.get(textList.size() - 1);
                int chapter_1 = Integer.parseInt(line.substring(0, line.indexOf(':')));
                if (chapter_1 > chapters.size()) {
                    chapters.add(new ArrayList<>());
                }
                chapters.get(chapter_1 - 1).add(line.substring(space + 1));
            }
        }
        int size = 0;
        for (Book book : bookList) {
            size = Math.max(size, book.bookId + 1);
        }
        books = new Book[size];
        texts = new String[size][][];
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            List<List<String>> chapters = textList.get(i);
            book.chapter_count = chapters.size();
            book.verse_counts = new int[chapters.size()];
            texts[book.bookId] = new String[chapters.size()][];
            for (int c = 0; c < chapters.size(); c++) {
                book.verse_counts[c] = chapters.get(c).size();
                texts[book.bookId][c] = chapters.get(c).toArray(new String[0]);
            }
            books[book.bookId] = book;
        }
    }

    public int getMaxBookIdPlusOne() {
        return books.length;
    }

    /** @return null when the text has no book of that id */
    public Book getBook(int bookId) {
        return bookId >= 0 && bookId < books.length ? books[bookId] : null;
    }

    /** The books that the text holds, in id order. */
    public List<Book> getConsecutiveBooks() {
        List<Book> res = new ArrayList<>();
        for (Book book : books) {
            if (book != null) {
                res.add(book);
            }
        }
        return res;
    }

    /** @return the verses of that chapter, or null when the book has no such chapter */
    public String[] loadChapterText(Book book, int chapter_1) {
        return chapter_1 >= 1 && chapter_1 <= book.chapter_count ? texts[book.bookId][chapter_1 - 1] : null;
    }
}
