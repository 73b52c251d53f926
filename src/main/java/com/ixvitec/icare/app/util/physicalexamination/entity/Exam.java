/*
 * Holds one exam as a DbUtils row, so its fields are also the columns of the Exam table: the text
 * readings are TEXT, while step and the two flags are INTEGER. The accessors only copy values,
 * with no checks or conversion. phone has a setter but no getter, and id is set only by DbUtils
 * through reflection.
 */
package com.ixvitec.icare.app.util.physicalexamination.entity;

import java.io.Serializable;

/**
 * One health exam of the user whose phone it names, kept by DbUtils (id is the row key). The
 * readings are text; date is epoch milliseconds. step is the exam step reached, report whether it
 * was submitted, finish whether it is complete.
 */
public class Exam implements Serializable {
	/**
	 * 0 until DbUtils.insert writes the new key back; a nonzero id makes insert replace the stored
	 * row with that key.
	 */
	private long id;
	/**
	 * Stored as a column, so DbUtils.getQueryByWhere can select a user's exams by it.
	 */
	private String phone;
	private String bloodOxy;
	private String bloodViscosity;
	private String bmi;
	private String stolicPressure;
	private String diastolicPressure;
	private String heartRate;
	/**
	 * Epoch milliseconds as text, the form Utils.getDate formats.
	 */
	private String date;
	private String temperature;
	private String respiratoryRate;
	private String vision;
	/**
	 * Stored as 1 or 0 and read back as true for any nonzero value.
	 */
	private boolean report;
	private boolean finish;
	/**
	 * 0 until set, both for a new object and in a stored row.
	 */
	private int step;

	public long getId() {
		return id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBloodOxy() {
		return bloodOxy;
	}

	public void setBloodOxy(String bloodOxy) {
		this.bloodOxy = bloodOxy;
	}

	public String getBloodViscosity() {
		return bloodViscosity;
	}

	public void setBloodViscosity(String bloodViscosity) {
		this.bloodViscosity = bloodViscosity;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getStolicPressure() {
		return stolicPressure;
	}

	public void setStolicPressure(String stolicPressure) {
		this.stolicPressure = stolicPressure;
	}

	public String getDiastolicPressure() {
		return diastolicPressure;
	}

	public void setDiastolicPressure(String diastolicPressure) {
		this.diastolicPressure = diastolicPressure;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getRespiratoryRate() {
		return respiratoryRate;
	}

	public void setRespiratoryRate(String respiratoryRate) {
		this.respiratoryRate = respiratoryRate;
	}

	public String getVision() {
		return vision;
	}

	public void setVision(String vision) {
		this.vision = vision;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
