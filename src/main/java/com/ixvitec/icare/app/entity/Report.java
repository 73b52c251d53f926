/*
 * Serializable bean of readings and text for one report: L_-prefixed measurement fields, one
 * H_bloodpresure field, discription, tuijian and a numeric id. Every accessor keeps the field's
 * own mixed casing in its name, such as getL_BloodOx, and only stores or returns the value with no
 * conversion. All readings are Strings except L_BMI, so callers parse them themselves.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class Report implements Serializable{
    private String L_bloodpresure;
    private String L_BloodOx;
    private String L_Bloodviscosity;
    private String L_BloodSugger;
    private String L_heartRate;
    /**
     * L_BMI is an int, unlike the other readings, so it reads 0 until set and cannot be null; a
     * fractional value has to become an int before setL_BMI accepts it.
     */
    private int L_BMI;
    /**
     * H_bloodpresure is the only H_ field and is stored separately from L_bloodpresure; setting
     * one leaves the other unchanged.
     */
    private String H_bloodpresure;
    /**
     * L_chk_time is plain text; no date parsing or ordering happens here.
     */
    private String L_chk_time;

    private String discription;
    private String tuijian;
    private String L_Respiratoryfrequency;
    private String L_temperature;
    private String L_lungcapacit;
    private String L_height;
    private String L_weight;
    private String L_vision;
    private String L_step;

    /**
     * id is a primitive int, so an unset report reads 0 rather than null.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getL_bloodpresure() {
        return L_bloodpresure;
    }

    public void setL_bloodpresure(String l_bloodpresure) {
        // The parameter name starts lowercase while the field starts uppercase, so the bare
        // assignment reaches the field; a parameter renamed to match the field exactly would
        // shadow it and turn this into a self-assignment.
        L_bloodpresure = l_bloodpresure;
    }

    public String getL_heartRate() {
        return L_heartRate;
    }

    public void setL_heartRate(String l_heartRate) {
        L_heartRate = l_heartRate;
    }

    public String getL_BloodOx() {
        return L_BloodOx;
    }

    public void setL_BloodOx(String l_BloodOx) {
        L_BloodOx = l_BloodOx;
    }

    public String getL_Bloodviscosity() {
        return L_Bloodviscosity;
    }

    public void setL_Bloodviscosity(String l_Bloodviscosity) {
        L_Bloodviscosity = l_Bloodviscosity;
    }

    public String getL_BloodSugger() {
        return L_BloodSugger;
    }

    public void setL_BloodSugger(String l_BloodSugger) {
        L_BloodSugger = l_BloodSugger;
    }

    public int getL_BMI() {
        return L_BMI;
    }

    public void setL_BMI(int l_BMI) {
        L_BMI = l_BMI;
    }

    public String getH_bloodpresure() {
        return H_bloodpresure;
    }

    public void setH_bloodpresure(String h_bloodpresure) {
        H_bloodpresure = h_bloodpresure;
    }

    public String getL_chk_time() {
        return L_chk_time;
    }

    public void setL_chk_time(String l_chk_time) {
        L_chk_time = l_chk_time;
    }

    public String getTuijian() {
        return tuijian;
    }

    public void setTuijian(String tuijian) {
        this.tuijian = tuijian;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getL_Respiratoryfrequency() {
        return L_Respiratoryfrequency;
    }

    public void setL_Respiratoryfrequency(String l_Respiratoryfrequency) {
        L_Respiratoryfrequency = l_Respiratoryfrequency;
    }

    public String getL_temperature() {
        return L_temperature;
    }

    public void setL_temperature(String l_temperature) {
        L_temperature = l_temperature;
    }

    public String getL_lungcapacit() {
        return L_lungcapacit;
    }

    public void setL_lungcapacit(String l_lungcapacit) {
        L_lungcapacit = l_lungcapacit;
    }

    public String getL_height() {
        return L_height;
    }

    public void setL_height(String l_height) {
        L_height = l_height;
    }

    public String getL_weight() {
        return L_weight;
    }

    public void setL_weight(String l_weight) {
        L_weight = l_weight;
    }

    public String getL_vision() {
        return L_vision;
    }

    public void setL_vision(String l_vision) {
        L_vision = l_vision;
    }

    public String getL_step() {
        return L_step;
    }

    public void setL_step(String l_step) {
        L_step = l_step;
    }
}
