/*
 * Loads remote images into ImageViews. A hit in the in-memory LRU map is shown at once. Otherwise
 * one of three worker threads reads the file from the disk cache, or downloads it there, keeps the
 * bitmap in memory and posts it to the main thread. A weak map remembers the last URL asked for
 * each view, so a late result for an older URL is not shown on a reused view. getIstance creates
 * the shared instance on first use, with room for 20 bitmaps.
 */
package it.misanor.cooktogether;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// scarica le immagini in background, le tiene in memoria e in CACHEFOLDER; un download fallito lascia il segnaposto
public class ImageLoader {

    private static ImageLoader istanza = null;
    private final Handler principale = new Handler(Looper.getMainLooper());
    private final ExecutorService esecutore = Executors.newFixedThreadPool(3);
    /**
     * Views are weak keys, so a view dropped by its list does not stay alive because of a pending
     * request.
     */
    private final Map<ImageView, String> richieste = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Map<String, Bitmap> memoria;

    public static ImageLoader getIstance() {
        if (istanza == null) {
            istanza = new ImageLoader();
            // The context argument is not used by initialize, so null is accepted here.
            istanza.initialize(null, 20);
        }
        return istanza;
    }

    // tiene in memoria al massimo "immagini" bitmap, le meno usate escono per prime
    public void initialize(Context contesto, final int immagini) {
        // With access order on, each get moves an entry to the end. After each put,
        // removeEldestEntry drops the least recently used entry once the size passes immagini;
        // with 20, the 21st image evicts the one read longest ago.
        memoria = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(immagini, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> piuVecchia) {
                return size() > immagini;
            }
        });
    }

    public void DisplayImage(final String url, final ImageView vista) {
        // The URL is recorded before the cache check, so even a cache hit supersedes a download
        // still running for the same view.
        richieste.put(vista, url);
        Bitmap bitmap = memoria.get(url);
        if (bitmap != null) {
            vista.setImageBitmap(bitmap);
            return;
        }
        esecutore.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap scaricata = Scarica(url);
                // On failure nothing is cached or shown, and the view keeps whatever it displayed.
                // A later DisplayImage call tries again.
                if (scaricata == null) return;
                memoria.put(url, scaricata);
                principale.post(new Runnable() {
                    @Override
                    public void run() {
                        // la vista puo' essere stata riusata per un'altra immagine
                        if (url.equals(richieste.get(vista))) vista.setImageBitmap(scaricata);
                    }
                });
            }
        });
    }

    private Bitmap Scarica(String url) {
        // The cache file is named by the URL's String.hashCode in decimal, which is fixed by the
        // language, so a URL maps to the same file across runs.
        File file = new File(new File(Environment.getExternalStorageDirectory(), CookController.CACHEFOLDER),
                String.valueOf(url.hashCode()));
        try {
            // When the file exists the network is skipped and only the decode below runs.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                HttpURLConnection connessione = (HttpURLConnection) new URL(url).openConnection();
                connessione.setConnectTimeout(Costanti.CONNECTION_TIMEOUT);
                connessione.setReadTimeout(Costanti.CONNECTION_TIMEOUT);
                // Any status other than 200 returns null before a file is created.
                if (connessione.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connessione.disconnect();
                    return null;
                }
                try (InputStream ingresso = connessione.getInputStream(); OutputStream uscita = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The bytes are copied in 8 KB blocks until read returns -1.
                    for (int letti; (letti = ingresso.read(buffer)) > 0; ) {
                        uscita.write(buffer, 0, letti);
                    }
                }
                connessione.disconnect();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // An undecodable file is removed, so the next request downloads it again instead of
            // failing on the same bytes.
            if (bitmap == null) file.delete();
            return bitmap;
        } catch (Exception e) {
            // Any exception, including one halfway through the copy, removes the partial file.
            file.delete();
            return null;
        }
    }
}
