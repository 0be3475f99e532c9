package unnamed;

import android.os.Environment;

import com.zennerix.audiolibrary.selectAlbumsFromArtists;
import com.zennerix.audiolibrary.selectAudio;

/**
 * Klasse fuer nicht UI spezifische Daten wie ausgewaehlte Album, Audios, etc.
 */
public final class AudioSelection
{
    /**
     * Starts as an empty string rather than null, so it can be compared or concatenated before any
     * path is stored.
     */
    public static String lastPath="";

    /**
     * Temporaere Pfad fuer Audio Konvertierung.
     */
    public static final String tmpDir=Environment.getExternalStorageDirectory().getPath()+"/ExampleVendor/CODDYconverter/tmp/";

    /**
     * Ausgewahlte Album.
     */
    public static selectAlbumsFromArtists selectedAlbums;

    /**
     * Ausgewahlte Audio.
     */
    public static selectAudio selectedAudio;
}
