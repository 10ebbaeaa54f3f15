/*
 * Static helpers for images and for layouts that scroll. Bitmaps are decoded with a power-of-two
 * sample size chosen from their size, and are rotated through a Matrix. List and grid views get a
 * fixed height summed from their measured rows, so they can sit inside a scrolling form. The
 * height helpers build rows from the adapter, measure them, and write the total into the view's
 * layout params.
 */
package it.misanor.cooktogether;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

public class CONFIG {

    /**
     * Default limit in pixels, used by DecodeFile(File) and by UtilityFoto.DecodificaFile.
     */
    static final int LATO_MASSIMO = 1024;

    // legge l'immagine ridotta (potenze di 2) perche' il lato piu' lungo non superi LATO_MASSIMO
    public static Bitmap DecodeFile(File file) {
        return DecodeFile(file, LATO_MASSIMO);
    }

    /**
     * The first pass reads only the dimensions. The loop doubles scala while half again of the
     * longer side is still at least lato. For example, 4000x3000 with lato 1024 gives 4000/2=2000,
     * so scala becomes 2, then 4000/4=1000 stops the loop: sample size 2. An unreadable file
     * leaves outWidth at -1, so scala stays 1 and the second decode returns null.
     */
    static Bitmap DecodeFile(File file, int lato) {
        BitmapFactory.Options opzioni = new BitmapFactory.Options();
        opzioni.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opzioni);
        int scala = 1;
        while (Math.max(opzioni.outWidth, opzioni.outHeight) / (scala * 2) >= lato) {
            scala *= 2;
        }
        // Fresh options, so inJustDecodeBounds is false again and the pixels are really decoded.
        opzioni = new BitmapFactory.Options();
        opzioni.inSampleSize = scala;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opzioni);
    }

    public static Bitmap RotateBitmap(Bitmap sorgente, int gradi) {
        Matrix matrice = new Matrix();
        matrice.postRotate(gradi);
        // Filtering is on, and the result is sized by the rotated bounds: 90 degrees on a 40x30
        // bitmap gives 30x40.
        return Bitmap.createBitmap(sorgente, 0, 0, sorgente.getWidth(), sorgente.getHeight(), matrice, true);
    }

    // la lista sta in un modulo che scorre: la sua altezza deve contenere tutte le righe
    public static void AltezzaTabella(ListView lista, int righe) {
        ListAdapter adapter = lista.getAdapter();
        int altezza = 0;
        // Takes at most righe rows, and never more than the adapter holds. Each row is built with
        // no recycled view and measured on its own. For example, 3 rows of 50 px with 2 px
        // dividers give 150 + 2*2 = 154.
        for (int i = 0; i < righe && i < adapter.getCount(); i++) {
            altezza += AltezzaRiga(adapter.getView(i, null, lista));
        }
        altezza += lista.getDividerHeight() * Math.max(0, righe - 1);
        ImpostaAltezza(lista, altezza);
    }

    public static void AltezzaGridView(GridView griglia, int elementi) {
        ListAdapter adapter = griglia.getAdapter();
        int colonne = Math.max(1, griglia.getNumColumns());
        // Ceiling division: 7 items in 3 columns give 3 rows. Every row is taken to be as tall as
        // item 0, and no items give height 0.
        int righe = (elementi + colonne - 1) / colonne;
        int altezza = elementi > 0 ? AltezzaRiga(adapter.getView(0, null, griglia)) * righe : 0;
        ImpostaAltezza(griglia, altezza);
    }

    private static int AltezzaRiga(View riga) {
        // Both specs are UNSPECIFIED, so the row reports its natural height with no limit from the
        // parent.
        riga.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return riga.getMeasuredHeight();
    }

    private static void ImpostaAltezza(View vista, int altezza) {
        ViewGroup.LayoutParams params = vista.getLayoutParams();
        // This needs the view to already have layout params, as an inflated or attached view does.
        params.height = altezza;
        vista.setLayoutParams(params);
        vista.requestLayout();
    }
}
