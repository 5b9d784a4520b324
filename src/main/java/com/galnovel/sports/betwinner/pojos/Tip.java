/*
 * Holds one match tip as a mutable bean: a flag image, the league, the match date in two forms,
 * both team names, three prediction strings, the score, a minute, and the fields isLive,
 * hasFinished, isHalfTime and willStart, all kept as strings. Values enter through the
 * fourteen-argument constructor or the setters and come back unchanged from the getters. Nothing
 * is parsed, checked or derived.
 */
package com.galnovel.sports.betwinner.pojos;

import android.graphics.Bitmap;

import java.util.Date;

public class Tip {

    private Bitmap flag;
    private String league;
    /**
     * Kept beside matchDateTime with no link between them, so setting one never updates the other
     * and a caller changing the date must set both.
     */
    private String matchDate;
    private Date matchDateTime;
    private String teamA;
    private String teamB;
    private String predictionGoal;
    private String predictionOver;
    private String predictionSpot;
    private String score;

    /**
     * Not among the constructor's arguments, so it stays null until setMinute is called.
     */
    private String minute;



    /**
     * Kept as a string rather than a boolean, so any text or null is accepted and returned exactly
     * as stored.
     */
    private String isLive;
    private String hasFinished;

    private String isHalfTime;
    private String willStart;



    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getHasFinished() {
        return hasFinished;
    }

    public void setHasFinished(String hasFinished) {
        this.hasFinished = hasFinished;
    }

    public String getIsHalfTime() {
        return isHalfTime;
    }

    public void setIsHalfTime(String isHalfTime) {
        this.isHalfTime = isHalfTime;
    }

    public String getWillStart() {
        return willStart;
    }

    public void setWillStart(String willStart) {
        this.willStart = willStart;
    }

    /**
     * Arguments map by position onto the fields of the same name. Most are Strings, so swapping
     * two, for example teamA and teamB, still compiles and stores them in the wrong fields. The
     * Bitmap and Date references are stored, not copied.
     */
    public Tip(Bitmap flag, String league, String matchDate,Date matchDateTime, String teamA, String teamB, String predictionGoal, String predictionOver, String predictionSpot, String score, String isLive, String hasFinished, String isHalfTime, String willStart) {
       this.flag = flag;
        this.league = league;
        this.matchDate = matchDate;
        this.matchDateTime = matchDateTime;
        this.teamA = teamA;
        this.teamB = teamB;
        this.predictionGoal = predictionGoal;
        this.predictionOver = predictionOver;
        this.predictionSpot = predictionSpot;
        this.score = score;
        this.isLive=isLive;
        this.hasFinished=hasFinished;
        this.isHalfTime=isHalfTime;
        this.willStart=willStart;

    }


    /**
     * Leaves every field null, for callers that fill the tip through setters.
     */
    public Tip() {
    }

    /**
     * Has a void return type, so this is an ordinary method named Tip rather than a constructor,
     * and calling it changes nothing.
     */
    public void Tip(){

    }

    public Bitmap getFlag() {
        return flag;
    }

    public void setFlag(Bitmap flag) {
        this.flag = flag;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this tip.
     */
    public Date getMatchDateTime() {
        return matchDateTime;
    }

    public void setMatchDateTime(Date matchDateTime) {
        this.matchDateTime = matchDateTime;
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
}
