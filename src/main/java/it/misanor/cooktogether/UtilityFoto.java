/*
 * Helpers for recipe photos. Files live in the recipes folder on external storage, which is
 * created on demand. New names combine the clock with a counter. Decoding goes through CONFIG,
 * with a 1024-pixel cap for photos and 128 for thumbnails.
 */
package it.misanor.cooktogether;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilityFoto {

    /**
     * Appended after the time so that two names asked for in the same millisecond still differ,
     * for example IMG<millis>_1.jpg and then IMG<millis>_2.jpg.
     */
    private static int contatore = 0;

    // il file di quel nome nella cartella delle foto delle ricette (la fotocamera scrive IMGtemp.jpg)
    public static File leggiFile(Context contesto, String nome) {
        File cartella = new File(Environment.getExternalStorageDirectory(), CookController.RICETTEFOLDER);
        cartella.mkdirs();
        return new File(cartella, nome);
    }

    public static synchronized String getNomeFile() {
        contatore++;
        return "IMG" + System.currentTimeMillis() + "_" + contatore + ".jpg";
    }

    public static File getTempFile(Context contesto, String nome) throws IOException {
        File file = leggiFile(contesto, nome);
        // An existing file is left untouched, and createNewFile's false result is ignored.
        file.createNewFile();
        return file;
    }

    public static Bitmap DecodificaFile(File file) {
        return CONFIG.DecodeFile(file);
    }

    public static void SalvaFoto(Bitmap foto, File file) {
        try (FileOutputStream uscita = new FileOutputStream(file)) {
            // JPEG at quality 90. An IOException is only printed, so the caller cannot tell that
            // the save failed.
            foto.compress(Bitmap.CompressFormat.JPEG, 90, uscita);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap DecodeFileThumb(File file) {
        return CONFIG.DecodeFile(file, 128);
    }
}
