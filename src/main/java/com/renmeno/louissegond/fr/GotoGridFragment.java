/*
 * Shows a three-column grid that works in two stages on the same GridView. At first it lists the
 * books' short names. A tap on a book stores it in the book field and refills the grid with that
 * book's chapter numbers. A tap on a chapter then starts the reader through createIntent, with the
 * book id and the 1-based chapter. The book field decides which stage a tap belongs to.
 */
package com.renmeno.louissegond.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.renmeno.louissegond.IsiActivity;
import com.renmeno.louissegond.S;

import java.util.List;

import yuku.alkitab.model.Book;

/** A grid of the text's books; a book shows its chapters, and a chapter opens the reader there. */
public class GotoGridFragment extends Fragment {
    /** The book whose chapters show; null while the books show */
    Book book;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list skips ids the text lacks, so grid position i maps to books.get(i), not to
        // bookId i.
        final List<Book> books = S.activeVersion.getConsecutiveBooks();
        final GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = books.get(i).shortName;
        }
        setItems(grid, names);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (book == null) {
                    book = books.get(position);
                    // Labels run from 1 to chapter_count. Position p means chapter p + 1, so the
                    // third cell (position 2) opens chapter 3.
                    String[] chapters = new String[book.chapter_count];
                    for (int i = 0; i < chapters.length; i++) {
                        chapters[i] = String.valueOf(i + 1);
                    }
                    setItems(grid, chapters);
                } else {
                    // The reader's display reads these extras. SINGLE_TOP sends them to an open
                    // reader's onNewIntent.
                    startActivity(IsiActivity.createIntent().putExtra(IsiActivity.EXTRA_bookId, book.bookId).putExtra(IsiActivity.EXTRA_chapter_1, position + 1));
                }
            }
        });
        return grid;
    }

    private void setItems(GridView grid, String[] items) {
        // A new adapter replaces the whole item list for the next stage.
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }
}
