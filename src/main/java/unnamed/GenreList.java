package unnamed;

import java.util.ArrayList;

/**
 * Die Klasse GenreList werden alle Genrearten verwaltet.
 */
public final class GenreList
{
    /**
     * Die Liste alle Genre-Namen.
     */
    public static ArrayList genres;
}
