/*
 * Checks two lookup rules. DataBaseHelper maps book indexes 0 to 65 to three-letter audio codes
 * and returns null past 65. The active text S.activeVersion has gaps: index 40 is its upper bound,
 * book 1 is absent, and Genèse has only two chapters.
 */
package com.renmeno.louissegond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renmeno.louissegond.ac.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yuku.alkitab.model.Book;

/** The rules at the edges: the audio API's book codes, the sample text's gaps. */
@RunWith(RobolectricTestRunner.class)
public class TextAndBookCodesTest {
    @Test
    public void bookCodesRunFromGenesisToRevelation() {
        DataBaseHelper dBHelper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        assertEquals("GEN", dBHelper.getBookIdForAudio(0));
        assertEquals("REV", dBHelper.getBookIdForAudio(65));
        assertNull(dBHelper.getBookIdForAudio(66));
    }

    @Test
    public void textHasNoBookOrChapterBeyondItsOwn() {
        assertEquals(40, S.activeVersion.getMaxBookIdPlusOne());
        assertNull(S.activeVersion.getBook(1));
        assertNull(S.activeVersion.getBook(40));
        Book genese = S.activeVersion.getBook(0);
        assertEquals(2, genese.chapter_count);
        assertEquals(3, genese.verse_counts[1]);
        // Chapter 3 is past Genèse's two chapters, and 0 is below the first chapter, 1, so both
        // loads return false, even with a null view.
        assertFalse(IsiActivity.loadChapterToVersesView(null, S.activeVersion, genese, 3, 1, true));
        assertFalse(IsiActivity.loadChapterToVersesView(null, S.activeVersion, genese, 0, 1, true));
    }
}
