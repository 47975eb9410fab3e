/*
 * Holds the playback state sent by the frontend. Before any setter runs, title and artist are
 * empty strings, cover is null, both flags are false and both times are 0.0 seconds.
 */
package com.torreza.app.mediasession;

import I1.f_2;

import app.tauri.annotation.InvokeArg;

/**
 * Argomenti inviati dal frontend per aggiornare lo stato di riproduzione.
 */
@InvokeArg
public final class PlaybackUpdateArgs {

    // brano presente nel player.
    private boolean hasTrack;

    // riproduzione in corso.
    private boolean isPlaying;

    // copertina; null se assente.
    private String cover;

    // titolo del brano.
    private String title = "";

    // artista.
    private String artist = "";

    // durata in secondi.
    private double durationSecs;

    // posizione corrente in secondi.
    private double positionSecs;

    public final boolean getHasTrack() {
        return this.hasTrack;
    }

    public final void setHasTrack(boolean hasTrack) {
        this.hasTrack = hasTrack;
    }

    public final boolean isPlaying() {
        return this.isPlaying;
    }

    public final void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    public final String getCover() {
        return this.cover;
    }

    /**
     * Unlike title and artist, the cover setter does no check, so null is stored as given.
     */
    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * The value is passed to f_2.e with the "<set-?>" label before it replaces the current title;
     * the artist setter does the same.
     */
    public final void setTitle(String title) {
        f_2.e("<set-?>", title);
        this.title = title;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final void setArtist(String artist) {
        f_2.e("<set-?>", artist);
        this.artist = artist;
    }

    public final double getDurationSecs() {
        return this.durationSecs;
    }

    /**
     * No range check is made: a negative or NaN duration is stored unchanged.
     */
    public final void setDurationSecs(double durationSecs) {
        this.durationSecs = durationSecs;
    }

    public final double getPositionSecs() {
        return this.positionSecs;
    }

    /**
     * Position is not clamped against durationSecs, so any double is kept.
     */
    public final void setPositionSecs(double positionSecs) {
        this.positionSecs = positionSecs;
    }
}
