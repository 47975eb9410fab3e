package com.torreza.app.mediasession;

import T1.a_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import w0.V_2;

/**
 * Carica l'immagine di copertina per la notifica di sistema. Accetta sia un
 * percorso file locale sia un URL http(s). Restituisce un Bitmap decodificato
 * in modo prudente, oppure null se il caricamento fallisce o l'input è vuoto.
 */
public final class CoverLoader {

    /**
     * Used for both the connect and read limits; the read limit applies to each blocking read, not
     * to the whole download.
     */
    private static final int TIMEOUT_MS = 8000;

    // Lato massimo (px) oltre il quale l'immagine viene rimpicciolita.
    private static final int LATO_MASSIMO = 512;

    /**
     * Single shared instance; the class keeps only constants, so concurrent calls share no state.
     */
    public static final CoverLoader INSTANCE = new CoverLoader();

    private CoverLoader() {}

    /**
     * Carica {@param origine} (percorso file oppure URL http/https) e restituisce
     * il Bitmap decodificato, oppure null se il caricamento fallisce o l'input è
     * nullo/vuoto. Chiamare fuori dal main thread.
     */
    public final Bitmap load(String origine) {
        if (origine == null || origine.length() == 0) {
            return null;
        }
        try {
            byte[] bytes;
            if (origine.startsWith("http://") || origine.startsWith("https://")) {
                URLConnection connessione = new URL(origine).openConnection();
                connessione.setConnectTimeout(TIMEOUT_MS);
                connessione.setReadTimeout(TIMEOUT_MS);
                InputStream in = connessione.getInputStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(
                            Math.max(8192, in.available()));
                    a_2.g(in, buffer);
                    bytes = buffer.toByteArray();
                } finally {
                    in.close();
                }
            } else {
                File file = new File(origine);
                // Directories and missing paths return null before any read.
                if (!file.isFile()) {
                    return null;
                }
                bytes = V_2.r(file);
            }
            return decodificaRidotta(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodifica i bytes con {@link BitmapFactory} rimpicciolendo l'immagine
     * (potenza di 2) in modo che nessun lato superi 512 px. Restituisce null se
     * la decodifica fallisce.
     */
    private final Bitmap decodificaRidotta(byte[] bytes) {
        BitmapFactory.Options opzioniBounds = new BitmapFactory.Options();
        opzioniBounds.inJustDecodeBounds = true;
        // Reads only the dimensions. Undecodable bytes give -1 for both sides, so the loop keeps 1
        // and the second decode returns null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opzioniBounds);

        int larghezza = opzioniBounds.outWidth;
        int altezza = opzioniBounds.outHeight;

        // Calcola il sample size come potenza di 2.
        int sampleSize = 1;
        // Example: 2000x1500 gives 1000x750 at 2 and 500x375 at 4, so sampleSize is 4.
        while (larghezza / sampleSize > LATO_MASSIMO
                || altezza / sampleSize > LATO_MASSIMO) {
            sampleSize *= 2;
        }

        BitmapFactory.Options opzioni = new BitmapFactory.Options();
        opzioni.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opzioni);
    }
}
