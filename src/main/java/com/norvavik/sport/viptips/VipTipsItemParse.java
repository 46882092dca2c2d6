/*
 * Immutable value for one prediction row, set once in the constructor and read by
 * VipTipsAdapterParse through six getters. The eight arguments are all strings taken by position,
 * so swapping two of them at a call site still compiles and shows a text under the wrong label.
 * logoTitle and logoDescription are stored without getters, so nothing here reads them.
 */
package com.norvavik.sport.viptips;

/**
 * One prediction row: the texts the Tips* fragments build from a fixture. The two logo strings
 * are kept as given.
 */
public class VipTipsItemParse {

    private final String title;
    private final String country;
    private final String date;
    private final String federation;
    private final String league;
    private final String bet;
    private final String logoTitle;
    private final String logoDescription;

    public VipTipsItemParse(String title, String country, String date, String federation,
                            String league, String bet, String logoTitle, String logoDescription) {
        this.title = title;
        this.country = country;
        this.date = date;
        this.federation = federation;
        this.league = league;
        this.bet = bet;
        this.logoTitle = logoTitle;
        this.logoDescription = logoDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public String getFederation() {
        return federation;
    }

    public String getLeague() {
        return league;
    }

    public String getBet() {
        return bet;
    }
}
