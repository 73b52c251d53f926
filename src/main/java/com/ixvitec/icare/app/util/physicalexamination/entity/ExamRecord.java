package com.ixvitec.icare.app.util.physicalexamination.entity;

import java.io.Serializable;

/**
 * The readings of one camera exam, shown without a report; date is epoch milliseconds.
 */
public class ExamRecord implements Serializable {
	private String phone;
	private String bloodOxy;
	private String bloodViscosity;
	private String bmi;
	private String stolicPressure;
	private String diastolicPressure;
	private String heartRate;
	private String date;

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
}
