/*
 * Holds one past tip as a mutable bean: three apodoseis strings, the league, the match date, a
 * flag image, three prediction strings, the score and both team names. All twelve fields are set
 * together by the full constructor or one at a time by setters, and the getters return them
 * unchanged. No value is parsed or checked.
 */
package com.galnovel.sports.betwinner.pojos;

import android.graphics.Bitmap;

import java.util.Date;

public class TipHistory {

    /**
     * No formatting or numeric parsing is applied, so the text passed in is exactly what
     * getApodoseisGoal returns.
     */
    private String apodoseisGoal;
    private String apodoseisOver;
    private String apodoseisSpot;
    private String league;
    /**
     * Typed as a Date here, while Tip's field of the same name is a String; the Date in Tip is
     * matchDateTime.
     */
    private Date matchDate;
    private Bitmap flag;

    private String predictionGoal;
    private String predictionOver;
    private String predictionSpot;
    private String score;
    private String teamA;
    private String teamB;

    /**
     * Leaves all fields null until the setters fill them.
     */
    public TipHistory() {

    }

    /**
     * Parameters follow the field declaration order. Ten of them are Strings, so arguments given
     * out of order still compile and land in the wrong fields. flag and matchDate keep the
     * caller's references.
     */
    public TipHistory(String apodoseisGoal, String apodoseisOver, String apodoseisSpot, String league, Date matchDate, Bitmap flag, String predictionGoal, String predictionOver, String predictionSpot, String score, String teamA, String teamB) {
        this.apodoseisGoal = apodoseisGoal;
        this.apodoseisOver = apodoseisOver;
        this.apodoseisSpot = apodoseisSpot;
        this.league = league;
        this.matchDate = matchDate;
        this.flag = flag;
        this.predictionGoal = predictionGoal;
        this.predictionOver = predictionOver;
        this.predictionSpot = predictionSpot;
        this.score = score;
        this.teamA = teamA;
        this.teamB = teamB;
    }

    public String getApodoseisGoal() {
        return apodoseisGoal;
    }

    public void setApodoseisGoal(String apodoseisGoal) {
        this.apodoseisGoal = apodoseisGoal;
    }

    public String getApodoseisOver() {
        return apodoseisOver;
    }

    public void setApodoseisOver(String apodoseisOver) {
        this.apodoseisOver = apodoseisOver;
    }

    public String getApodoseisSpot() {
        return apodoseisSpot;
    }

    public void setApodoseisSpot(String apodoseisSpot) {
        this.apodoseisSpot = apodoseisSpot;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates it alters this
     * record.
     */
    public Date getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(Date matchDate) {
        this.matchDate = matchDate;
    }

    public Bitmap getFlag() {
        return flag;
    }

    public void setFlag(Bitmap flag) {
        this.flag = flag;
    }

    public String getPredictionGoal() {
        return predictionGoal;
    }

    public void setPredictionGoal(String predictionGoal) {
        this.predictionGoal = predictionGoal;
    }

    public String getPredictionOver() {
        return predictionOver;
    }

    public void setPredictionOver(String predictionOver) {
        this.predictionOver = predictionOver;
    }

    public String getPredictionSpot() {
        return predictionSpot;
    }

    public void setPredictionSpot(String predictionSpot) {
        this.predictionSpot = predictionSpot;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTeamA() {
        return teamA;
    }

    public void setTeamA(String teamA) {
        this.teamA = teamA;
    }

    public String getTeamB() {
        return teamB;
    }

    public void setTeamB(String teamB) {
        this.teamB = teamB;
    }
}
