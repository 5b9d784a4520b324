/*
 * Keeps seven int counters in one shared instance reached through getInstance. That instance is
 * created once when the class is initialised, and every counter starts at zero.
 */
package com.galnovel.sports.betwinner.tools;

public class DataHolder {

    /**
     * Eager and final, so getInstance returns this same object every time. The implicit public
     * constructor still lets new DataHolder() make a separate set of counters.
     */
    private static final DataHolder holder = new DataHolder ();

    private  int historyCalls=0;
    private  int predictionsCalls=0;
    private int matchCalls=0;
    private int leagueCalls=0;
    private  int rankingCalls=0;
    private  int infoCall=0;
    private  int aboutCalls=0;

    public int getHistoryCalls() {
        return historyCalls;
    }

    /**
     * No increment method exists, so a caller counts by reading and writing back, e.g.
     * getHistoryCalls() returns 2, then setHistoryCalls(3) is called.
     */
    public void setHistoryCalls(int historyCalls) {
        this.historyCalls = historyCalls;
    }

    public int getPredictionsCalls() {
        return predictionsCalls;
    }

    public void setPredictionsCalls(int predictionsCalls) {
        this.predictionsCalls = predictionsCalls;
    }

    public int getMatchCalls() {
        return matchCalls;
    }

    public void setMatchCalls(int matchCalls) {
        this.matchCalls = matchCalls;
    }

    public int getLeagueCalls() {
        return leagueCalls;
    }

    public void setLeagueCalls(int leagueCalls) {
        this.leagueCalls = leagueCalls;
    }

    public int getRankingCalls() {
        return rankingCalls;
    }

    public void setRankingCalls(int rankingCalls) {
        this.rankingCalls = rankingCalls;
    }

    public int getInfoCall() {
        return infoCall;
    }

    public void setInfoCall(int infoCall) {
        this.infoCall = infoCall;
    }

    public int getAboutCalls() {
        return aboutCalls;
    }

    public void setAboutCalls(int aboutCalls) {
        this.aboutCalls = aboutCalls;
    }

    public static DataHolder getInstance() {
        return holder;
    }

}
